/*
 * Hosts the file manager: a navigation drawer with the menu list, an options menu, and one
 * fragment container whose back stack starts with the local file list. The launch intent's action
 * picks a mode: picking a file for another app, or opening the FTP or web service screen the first
 * time the options menu is prepared. Search, FTP and web screens are pushed above the file list.
 * While one is on top, the drawer is locked and the create, search and select items are hidden.
 * backToPrevFragment restores them when popping back to the list. Back presses try, in turn, the
 * remote list history, the back stack, select mode and the local path history, and finally require
 * a second press to quit. The show/hide helpers use optionMenu, which exists only after
 * onCreateOptionsMenu.
 */
package net.ixmezo.apps.filemanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Stack;

import net.ixmezo.apps.filemanager.custom.FileListFragment;
import net.ixmezo.apps.filemanager.custom.MenuListAdapter;
import net.ixmezo.apps.filemanager.dialog.BookmarkDialog;
import net.ixmezo.apps.filemanager.dialog.FtpServerSetupDialog;
import net.ixmezo.apps.filemanager.dialog.NewTypeDialog;
import net.ixmezo.apps.filemanager.dialog.SearchDialog;
import net.ixmezo.apps.filemanager.dialog.WebServerSetupDialog;
import net.ixmezo.apps.filemanager.model.PathItem;
import net.ixmezo.apps.filemanager.service.FtpService;
import net.ixmezo.apps.filemanager.service.WebService;

public class MainActivity extends ActionBarActivity {
    // 뒤로가기 2번 클릭으로 종료 확인 플래그
    private boolean readyToShutdown = false;

    // 미디어 피커 모드 (외부 요청 파일 선택 모드)
    private boolean isGetContentMode = false;

    // 현재 열려있는 다이알로그 스택
    private Stack<Dialog> dialogStack = new Stack<Dialog>();

    // 현재 최대로 열릴 fragment 수
    private final static int maxBackStackEntryCount = 1;

    /**
     * Set from the "isSearchAfter" boolean extra of each intent passed to onNewIntent, false when
     * the extra is absent.
     */
    private boolean isSearchAfter = false;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView drawerMenuList;
    private MenuListAdapter menuListAdapter;
    /**
     * Captured in onCreateOptionsMenu; every helper below that toggles items dereferences it, so
     * none may run before the menu is created.
     */
    private Menu optionMenu;
    /**
     * Set when a recreated activity finds more than the file list on its back stack, so
     * onCreateOptionsMenu (which runs later) hides the three main items; backToPrevFragment clears
     * it.
     */
    private boolean hideOptionMenu = false;

    /**
     * The base file list, tagged "localFile"; after recreation it is looked up by that tag so the
     * instance restored by the fragment manager is the one this activity drives.
     */
    private LocalFileFragment localFileFragment;

    // FTP / 웹 서비스 fragment 시작 요청 플래그
    private boolean startFtpServiceFragment = false;
    /**
     * Consumed once in onPrepareOptionsMenu rather than onCreate, because opening the service
     * screen also shows a setup item and that needs optionMenu to exist.
     */
    private boolean startWebServiceFragment = false;

    // 원격 fragment비교를 위한 변수
    private FileListFragment remoteFileListFragment;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GA tracking
        GATracker.hit(getApplicationContext(), "Main");

        // The layout must be set before the drawer views are looked up below.
        setContentView(R.layout.activity_main);

        // Initialised before anything here or in the fragments reads stored paths such as the temp
        // current path.
        PreferenceManager.init(this);

        // 외부 프레그램에서 파일을 선택하게끔 하는 모드로 실행됐는지 여부 확인
        String action = getIntent().getAction();
        // ACTION_GET_CONTENT means another app wants a file back; the flag is handed to the file
        // list, and pickAFile returns the choice.
        if(Intent.ACTION_GET_CONTENT.equals(action)){
        	isGetContentMode = true;
        }else if(FtpService.FTP_SERVICE_ACTION.equals(action)){
        	startFtpServiceFragment = true;
        	// Resetting the action means that if this same intent is read again, for example on
        	// recreation, the service screen is not requested a second time.
        	getIntent().setAction(Intent.ACTION_MAIN);
        }else if(WebService.WEB_SERVICE_ACTION.equals(action)){
        	startWebServiceFragment = true;
        	getIntent().setAction(Intent.ACTION_MAIN);
        }

        // actionBar 설정
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerMenuList = (ListView) findViewById(R.id.menuList);

        // Drawer toggle that also drives the main options: closing the drawer shows them again
        // only when the back stack holds just the file list entry, and opening it hides them.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name){
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // 파일 목록 프레그먼트만 실행 중일 시 옵션 메뉴 보이게
                if(getSupportFragmentManager().getBackStackEntryCount() == 1){
                    optionMenu.findItem(R.id.action_create).setVisible(true);
                    optionMenu.findItem(R.id.action_search).setVisible(true);
                    optionMenu.findItem(R.id.action_select).setVisible(true);
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideMainOptionMenu();
            }
        };
        // Registers the toggle so the open and close callbacks above actually fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.handi));
        // SD card title is the title of the plain file list; other screens replace it and
        // backToPrevFragment or cancelSelectMode put it back.
        getSupportActionBar().setTitle(getString(R.string.sdcard));

        // left menu list 설정
        menuListAdapter = new MenuListAdapter(this);
        drawerMenuList.setAdapter(menuListAdapter);

        // 첫 파일 목록 프래그먼트 생성
        if (savedInstanceState == null) {
            // First launch: the file list is added with a back stack entry, so a count of 1 means
            // only the list is shown and anything above 1 means another screen sits on top.
            localFileFragment = LocalFileFragment.newInstance(isGetContentMode);
            replaceFragment(localFileFragment, true, "localFile", getString(R.string.sdcard));
        }else{
        	// fragment stack재활용을 위해 [onRestoreInstanceState] 를 쓰지 않고
        	// 프래그먼트 저장 및 꺼내오는 형태의 동작코드로 구현
            localFileFragment = (LocalFileFragment)getSupportFragmentManager().findFragmentByTag("localFile");

            // 다른 종류의 프래그먼트가 존재할 시 네비게이션 막기
            if(getSupportFragmentManager().getBackStackEntryCount() > 1){
                // Recreated with another screen on top: restore the title saved in
                // onSaveInstanceState and lock the drawer. The menu is not created yet, so only
                // the flag is set here.
                getSupportActionBar().setTitle(savedInstanceState.getString("ACTIONBAR_TITLE"));
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hideOptionMenu = true;
            }
        }
    }


    /**
     * Prepared after onCreateOptionsMenu, so optionMenu is available for the service screen's
     * setup item; each flag is cleared right away so later menu preparations do not push the
     * screen again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 특정 동작 실행 요청으로 fragment 실행이 필요한 특수 상황이 발생 할 경우의 처리
        if(startFtpServiceFragment){
        	FtpServerFragment replaceFragment = new FtpServerFragment();
        	replaceFragment(replaceFragment, true, null, getString(R.string.ftp_service));
        	startFtpServiceFragment = false;
            hideMainOptionMenu();
            showOptionMenu(R.id.action_ftp_server_setup);
        }else if(startWebServiceFragment){
        	WebServerFragment replaceFragment = new WebServerFragment();
        	replaceFragment(replaceFragment, true, null, getString(R.string.web_service));
        	startWebServiceFragment = false;
            hideMainOptionMenu();
            showOptionMenu(R.id.action_web_server_setup);
        }

    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Hides the three items that act on the local file list; used whenever another screen or the
     * open drawer covers it.
     */
    public void hideMainOptionMenu(){
        optionMenu.findItem(R.id.action_create).setVisible(false);
        optionMenu.findItem(R.id.action_search).setVisible(false);
        optionMenu.findItem(R.id.action_select).setVisible(false);
    }

    public void hideOptionMenu(int id){
        optionMenu.findItem(id).setVisible(false);
    }

    public void showOptionMenu(int id){
        optionMenu.findItem(id).setVisible(true);
    }

    public void hideActionBar(){
    	getSupportActionBar().hide();
    }

    public void menuListChanged(){
        menuListAdapter.notifyDataSetChanged();
    }

    public void closeMenu(){
        mDrawerLayout.closeDrawers();
    }

    public void goLocalFolder(String path){
        localFileFragment.goFolder(path);
    }

    public void setRemoteFileListFragment(FileListFragment remoteFileListFragment){
    	this.remoteFileListFragment = remoteFileListFragment;
    }

    /**
     * Fragment 교체 메소드 (매개변수에 따른 back stack 활성화)
     * @param replaceFragment 대체할 Fragment
     * @param isAddToBackStack backStake에 이전 프래그먼트 저장할 것인지 여부
     * @param backStakeName tag (stake에 별개의 id를 부여하고 싶을 때)
     * @param actionBarTitle 새 fragment를 추가하고자 할 때 이전 프래그먼트와 구분을 위한 액션 바 이름 변화를 위함
     */
    public void replaceFragment(Fragment replaceFragment, boolean isAddToBackStack, String backStakeName, String actionBarTitle){
    	// Shared by every screen switch: replaces the container's content, optionally recording a
    	// back stack entry, and sets the title.
    	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // 백 스택에 다른 종류의 프래그먼트가 존재할 시 navigation 막기
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            // The count is read before this commit: the first call from onCreate sees 0 and leaves
            // the drawer usable, while later calls stack above the list and lock it.
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // 교체
        fragmentTransaction.replace(R.id.mainFragment, replaceFragment, backStakeName);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if(isAddToBackStack){
            // The entry is unnamed; backStakeName only becomes the fragment's tag, which is how
            // "localFile" can be found again.
            fragmentTransaction.addToBackStack(null);
        }else{
            fragmentTransaction.disallowAddToBackStack();
        }

        // commit only schedules the transaction, so the back stack count seen right afterwards may
        // not yet include this entry.
        fragmentTransaction.commit();

        // 교체된 fragment를 알리는 액션 바 제목 변화
        getSupportActionBar().setTitle(actionBarTitle);
    }

    public void replaceToLocalFileFragment(Fragment fromFragment, String backPath){
        // Returns as the search results do: the entry above the file list is popped, the drawer
        // and the options come back, and backPath opens with the folder left kept in the history.
        backToPrevFragment(backPath);
    }

    // Fragment Action Bar 이름 변화 없이 추가만
    public void addFragment(Fragment addFragment){
        // Adds on top of whatever is in the container without a back stack entry or title change,
        // so back presses do not remove it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mainFragment, addFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's restored open or closed state once the view
        // hierarchy is set up.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs configuration changes forwarded so its indicator is laid out for the
        // new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVED", true);
        // Read back in onCreate when more than the file list is on the back stack, so a covering
        // screen keeps its title across recreation.
        outState.putString("ACTIONBAR_TITLE", getSupportActionBar().getTitle().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        optionMenu = menu;

        // Honours the flag set in onCreate for a recreated activity showing a screen above the
        // file list.
        if(hideOptionMenu){
            optionMenu.findItem(R.id.action_create).setVisible(false);
            optionMenu.findItem(R.id.action_search).setVisible(false);
            optionMenu.findItem(R.id.action_select).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumed the home press to open or close the drawer, so no other handling
            // applies.
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            // actionBar의 back 버튼을 누를 경우 현재 fragment 종류에 따른 분기 처리
            case android.R.id.home:
                // 파일 목록이 2개 이상 나와있을 때 (백 스택을 활용한 fragment 처리)
                if(getSupportFragmentManager().getBackStackEntryCount() > 1){
                    // Home acts as back: with a screen above the file list it pops to it,
                    // otherwise it ends select mode, the only other state that disables the drawer
                    // indicator.
                    backToPrevFragment(null);
                }else{
                    cancelSelectMode(true);
                }
                return true;
            case R.id.action_create:
            	// Select mode is left before the create dialog opens, redrawing the list.
            	if(localFileFragment.isSelectMode()){
                    cancelSelectMode(true);
                }

                // New items are created in the folder the file list currently shows.
                showDialog(new NewTypeDialog(MainActivity.this, localFileFragment.getCurPath()));
                return true;
            case R.id.action_search:
            	showDialog(new SearchDialog(MainActivity.this, localFileFragment.getCurPath()));
                return true;
            case R.id.action_select:
                // false marks a plain selection rather than choosing files for a paste.
                enterSelectMode(false);
                return true;
            case R.id.action_select_all:
                localFileFragment.selectAll();
                return true;
            case R.id.action_ftp_server_setup:
            	showDialog(new FtpServerSetupDialog(this));
            	return true;
            case R.id.action_web_server_setup:
            	showDialog(new WebServerSetupDialog(this));
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Dismisses every dialog opened through showDialog, emptying the stack so a later pause
        // starts clean; null entries are skipped.
        while (!dialogStack.isEmpty()){
            Dialog dialog = dialogStack.pop();
            if(dialog != null) dialog.dismiss();
        }

        super.onPause();
    }

    // 검색 후 요청 여부 플래그 저장
    @Override
    protected void onNewIntent(Intent intent) {
        isSearchAfter = intent.getBooleanExtra("isSearchAfter", false);
        super.onNewIntent(intent);
    }

    public void startSearching(String path, String keyword, boolean isCompleteMatch){
        // The search screen reads its folder, keyword and match mode from these arguments, and is
        // pushed above the file list with a title of the search label plus the keyword.
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("keyword", keyword);
        bundle.putBoolean("isCompleteMatch", isCompleteMatch);

        searchFragment.setArguments(bundle);

        replaceFragment(searchFragment, true, null, getString(R.string.search) + " - " + keyword);

        hideMainOptionMenu();
    }

    // 다른 fragment로 갔다 왔을 경우 홈버튼 표시 처리용 메소드
    public void backToPrevFragment(String backPath){
        // 파일 목록 프래그먼트로 돌아가는 경우에만 처리
        if(getSupportFragmentManager().getBackStackEntryCount() == maxBackStackEntryCount+1){
            // 액션바 제목 복원
            getSupportActionBar().setTitle(getString(R.string.sdcard));

            // top left 버튼 세팅으로
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            // 네비게이션 활성화 처리
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // Reached when the count is 2 (maxBackStackEntryCount + 1), so the pop below leaves
            // only the file list; with 3 entries only the pop happens and the drawer stays locked.
            optionMenu.findItem(R.id.action_create).setVisible(true);
            optionMenu.findItem(R.id.action_search).setVisible(true);
            optionMenu.findItem(R.id.action_select).setVisible(true);

            hideOptionMenu = false;
            // Clearing the flag and invalidating the menu makes onCreateOptionsMenu rebuild it
            // with the main items visible.
            ActivityCompat.invalidateOptionsMenu(MainActivity.this);
        }

        if(backPath != null){
        	// With a target folder, the current temp path is saved to the local history with its
        	// scroll reset to the top, so back returns there, and backPath becomes the new temp
        	// current path.
        	PathItem pathItem = new PathItem();
        	pathItem.setFile(new File(PreferenceManager.getTempCurPath()));
        	pathItem.setTopPosition(0);
        	pathItem.setFirstIndex(0);

        	// 현재 위치 저장
            localFileFragment.getPathHistory().push(pathItem);
            PreferenceManager.setTempCurPath(backPath);
        }

        // Calls the framework's back handling directly, which pops the top back stack entry,
        // bypassing this class's own onBackPressed and its history logic.
        super.onBackPressed();
    }

	@Override
    public void onBackPressed() {
		// 원격 프래그먼트 네비게이션
		if(remoteFileListFragment != null && !remoteFileListFragment.getPathHistory().isEmpty()){
			// A remote list with history steps back one folder before any screen is popped.
			PathItem pathItem = remoteFileListFragment.getPathHistory().pop();
			remoteFileListFragment.loadFileList(pathItem);
		}else if(getSupportFragmentManager().getBackStackEntryCount() > 1){
            // A screen above the file list is popped, restoring the drawer and menu if the list is
            // next.
            backToPrevFragment(null);
        }else{
			// Otherwise back first ends select mode, then walks the local history, then handles
			// quitting.
			if(localFileFragment.isSelectMode()){
                cancelSelectMode(true);
            }else if(!localFileFragment.getPathHistory().isEmpty()){
                // 경로 하나 뒤로 가기 (존재하는 경로가 나올 때까지)
            	PathItem pathItem = localFileFragment.getPathHistory().pop();

                // Entries whose folders no longer exist are discarded. If the last one popped is
                // also gone, "no more history" is shown.
                while(!localFileFragment.getPathHistory().isEmpty() && !pathItem.getFile().exists()){
                	pathItem = localFileFragment.getPathHistory().pop();
                }

                if (pathItem.getFile().exists()) {
                    // 현재 위치와 같을 경우 해당 히스토리는 무시
                    if(pathItem.getFile().getAbsolutePath().equals(localFileFragment.getCurPath())){
                        Toast.makeText(getApplicationContext(), getString(R.string.not_exist_location), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    localFileFragment.loadFileList(pathItem);
                }else{
                	Toast.makeText(getApplicationContext(), getString(R.string.no_more_history), Toast.LENGTH_SHORT).show();
                }

            }else{
				// Double press to quit: the first press shows a toast and arms the flag, and the
				// posted task disarms it after 3000 ms, so only a second press within three
				// seconds clears data and finishes.
				if(readyToShutdown){
				    localFileFragment.clearData();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.quit_message), Toast.LENGTH_SHORT).show();
					readyToShutdown = true;
					new Handler().postDelayed(new Runnable(){
						public void run(){
							readyToShutdown = false;
						}
					}, 3000);
				}
			}
		}
    }

    public void enterSelectMode(boolean isPaste){
        // Select mode locks the drawer and swaps the three main items for select-all;
        // cancelSelectMode undoes exactly these changes.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setTitle(getString(R.string.select_file));
        optionMenu.findItem(R.id.action_create).setVisible(false);
        optionMenu.findItem(R.id.action_search).setVisible(false);
        optionMenu.findItem(R.id.action_select).setVisible(false);
        optionMenu.findItem(R.id.action_select_all).setVisible(true);

        localFileFragment.enterSelectMode(isPaste);
    }

    // 선택 모드 리스트 어댑터에게 선택 모드가 끝나는 사실을 알리는 메소드
    public void cancelSelectMode(boolean isNeedRedraw){
    	  // Restores the drawer, the SD card title and the main items, then tells the file list to
    	  // leave select mode, passing the redraw choice through.
    	  mDrawerToggle.setDrawerIndicatorEnabled(true);
          mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
          getSupportActionBar().setTitle(getString(R.string.sdcard));
          optionMenu.findItem(R.id.action_select_all).setVisible(false);
          optionMenu.findItem(R.id.action_create).setVisible(true);
          optionMenu.findItem(R.id.action_search).setVisible(true);
          optionMenu.findItem(R.id.action_select).setVisible(true);

        localFileFragment.cancelSelectMode(isNeedRedraw, true);
    }

    public void pickAFile(File file){
        // Used in get-content mode: the chosen file's URI is set on the launching intent, returned
        // as RESULT_OK, and the activity finishes.
        Uri resultUri = Uri.fromFile(file);
        getIntent().setData(resultUri);
        setResult(RESULT_OK, getIntent());

        finish();
    }

    public void showDialog(Dialog dialog){
        // Tracked so onPause can dismiss it.
        dialogStack.add(dialog);
        dialog.show();
    }

    public void showBookmarkDialog(String targetPath){
        // Defaults for adding a new bookmark: not in edit mode, id 0 and no name.
        showBookmarkDialog(targetPath, false, 0, null);
    }

    public void showBookmarkDialog(
            String targetPath, boolean isModeEdit, int bookmarkId, String name
    ){
        // The drawer's adapter is handed to the dialog so saving a bookmark can update the menu
        // list.
        showDialog(new BookmarkDialog(this, targetPath, menuListAdapter, isModeEdit, bookmarkId, name));
    }

    public void refreshLocalFileList(){
        // Select mode ends without a redraw because refresh reloads the list right after.
        if(localFileFragment.isSelectMode()){
            cancelSelectMode(false);
        }

        localFileFragment.refresh();
    }

    public void clearData(){
    	localFileFragment.clearData();
    }

    public void resetLocalPathContainer(){
        localFileFragment.resetPathContainer();
    }

    @Override
    protected void onDestroy() {
        // Paired with the GATracker.hit call in onCreate.
        GATracker.clear(getApplicationContext());
        super.onDestroy();
    }
}
