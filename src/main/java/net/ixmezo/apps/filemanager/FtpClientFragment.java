/*
 * Lets the user browse folders on a remote FTP server and act on selected entries, using the list,
 * grid, path history and loading dialog that it inherits from FileListFragment. onCreateView wires
 * the action buttons and item listeners, then starts ConnectFtpTask, which logs in on a background
 * thread and, on success, lists the server root. Every later navigation (tapping a folder, a
 * breadcrumb, up, home, refresh or a history entry) goes through ShowFtpFileListTask. That task
 * changes the working directory and lists it off the main thread, then fills the adapter, sets
 * curPath and rebuilds the breadcrumb bar. All tasks share the single ftpClient, which exists only
 * after ConnectFtpTask has run, and onDestroy logs out and disconnects it.
 */
package net.ixmezo.apps.filemanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.ixmezo.apps.filemanager.custom.FileListFragment;
import net.ixmezo.apps.filemanager.dialog.CopyDialog;
import net.ixmezo.apps.filemanager.dialog.DeleteDialog;
import net.ixmezo.apps.filemanager.dialog.InfoDialog;
import net.ixmezo.apps.filemanager.dialog.LoadingDialog;
import net.ixmezo.apps.filemanager.dialog.MoreMenuDialog;
import net.ixmezo.apps.filemanager.dialog.MoveDialog;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.PathItem;
import net.ixmezo.apps.filemanager.util.FileUtil;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpClientFragment extends FileListFragment{
	
	/**
	 * While true, tapping a row toggles its selection instead of opening it, and a long press does
	 * nothing; it starts true and is cleared by cancelSelectMode.
	 */
	private boolean isSelectMode = true;
	private RelativeLayout selectMenu;
	/**
	 * Created inside ConnectFtpTask's background step; the listing and disconnect tasks all use
	 * this one connection.
	 */
	private FTPClient ftpClient = null;
	// Set by cut and cleared by copy, so that paste moves or copies the recorded selection.
	private boolean isCutMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainActivity)getActivity()).setRemoteFileListFragment(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the local file layout, so the same view ids and select menu serve the remote
		// list.
		View v = inflater.inflate(R.layout.fragment_local_file, container, false);
		pathContainer = (LinearLayout)v.findViewById(R.id.pathContainer);
		fileListView = (ListView)v.findViewById(R.id.fileListView);
		fileGridView = (GridView)v.findViewById(R.id.fileGridView);
		
		// Chooses the list or grid view from the stored preference before the listeners are
		// attached to both views.
		setViewType(PreferenceManager.isGridView());
		
		selectMenu = (RelativeLayout)v.findViewById(R.id.selectMenu);
		LinearLayout detailsButton = (LinearLayout)v.findViewById(R.id.detailsButton);
		detailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<HandiFile> fileList = getSelectedFileList();
				if(fileList.size() == 0){
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected), Toast.LENGTH_SHORT).show();
				}else{
					((MainActivity)getActivity()).showDialog(new InfoDialog(getActivity(), fileList));
				}
			}
		});
		
		LinearLayout copyButton = (LinearLayout)v.findViewById(R.id.copyButton);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Copy and cut record the selection in the inherited selectedFileList; the toast
				// shows the singular text for one file and, for three, "3 " followed by the plural
				// text.
				selectedFileList = getSelectedFileList();
				isCutMode = false;
				if(selectedFileList.size() == 0){
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected), Toast.LENGTH_SHORT).show();
				}else{
					if(selectedFileList.size() == 1){
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_selected), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), selectedFileList.size()+" "+getResources().getString(R.string.files_selected), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		LinearLayout cutButton = (LinearLayout)v.findViewById(R.id.cutButton);
		cutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cut records the selection in the same way as copy, and paste then moves it.
				selectedFileList = getSelectedFileList();
				isCutMode = true;
				if(selectedFileList.size() == 0){
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected), Toast.LENGTH_SHORT).show();
				}else{
					if(selectedFileList.size() == 1){
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_selected), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), selectedFileList.size()+" "+getResources().getString(R.string.files_selected), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		LinearLayout deleteButton = (LinearLayout)v.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty selection only shows a toast; otherwise DeleteDialog receives the
				// selected entries.
				selectedFileList = getSelectedFileList();
				if(selectedFileList.size() == 0){
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected), Toast.LENGTH_SHORT);
					toast.show();
				}else{
					((MainActivity)getActivity()).showDialog(new DeleteDialog(getActivity(), selectedFileList));
				}
			}
		});
		
		LinearLayout moreButton = (LinearLayout)v.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The more menu is opened even with nothing selected, and it receives the shown
				// folder as well.
				selectedFileList = getSelectedFileList();
				((MainActivity)getActivity()).showDialog(new MoreMenuDialog(getActivity(), curPath, selectedFileList));
			}
		});
		
		LinearLayout pasteButton = (LinearLayout)v.findViewById(R.id.pasteButton);
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)getActivity()).showDialog(isCutMode
						? new MoveDialog(getActivity(), selectedFileList, curPath)
						: new CopyDialog(getActivity(), selectedFileList, curPath));
			}
		});
		
		AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes fileList directly, so when a ".." row exists it sits at
				// position 0.
				HandiFile file = fileList.get(position);
				if(isSelectMode){
					// The ".." row can never be selected; other rows flip their flag, check mark
					// and background together.
					if(file.getType() != HandiFile.Type.PARENT){
						if(file.isSelected()){
							view.findViewById(R.id.listCheck).setVisibility(View.GONE);
							view.setBackgroundResource(R.drawable.rectangle_select);
							file.setSelected(false);
						}else{
							view.findViewById(R.id.listCheck).setVisibility(View.VISIBLE);
							view.setBackgroundResource(R.drawable.rectangle_selected);
							file.setSelected(true);
						}
					}
				}else{
					// At the root this gives "//docs", which ShowFtpFileListTask collapses to
					// "/docs" once the listing finishes.
					String newPath = curPath+"/"+file.getName();
					if(file.getType() == HandiFile.Type.PARENT){
						upFolder();
					}else if(file.getType() == HandiFile.Type.FOLDER){
						// Passing true pushes the current folder and its scroll position onto
						// pathHistory before the new folder loads.
						new ShowFtpFileListTask(newPath, true, null).execute();
					}
				}
			}
		};
		fileListView.setOnItemClickListener(fileViewClickListener);
		fileGridView.setOnItemClickListener(fileViewClickListener);
		
		AdapterView.OnItemLongClickListener fileViewLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed when select mode is already on
				// or the row is "..".
				boolean isHandled = false;
				if(!isSelectMode){
					HandiFile file = fileList.get(position);
					if(file.getType() != HandiFile.Type.PARENT){
						file.setSelected(true);
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);
						view.findViewById(R.id.listCheck).setVisibility(View.VISIBLE);
						view.setBackgroundResource(R.drawable.rectangle_selected);
						((MainActivity)getActivity()).enterSelectMode(position == fileList.size()-1);
						isHandled = true;
					}
				}
				return isHandled;
			}
		};
		fileListView.setOnItemLongClickListener(fileViewLongClickListener);
		fileGridView.setOnItemLongClickListener(fileViewLongClickListener);
		
		pathScrollView = (HorizontalScrollView) v.findViewById(R.id.pathScrollView);
		
		// curPath is empty until the first listing finishes, and the navigation code reads it
		// before then.
		curPath = "";
		// The network connect and login run on a background thread; the list appears only after
		// login succeeds.
		new ConnectFtpTask().execute();
		return v;
	}
	
	@Override
	public String getCurPath() {
		return curPath;
	}
	
	public boolean isSelectMode(){
		return isSelectMode;
	}
	
	public void enterSelectMode(boolean scrollToBottom){
		isSelectMode = true;
		selectMenu.setVisibility(View.VISIBLE);
		if(scrollToBottom){
			// The scroll is delayed by 100 ms and posted to the view, so it runs after the menu's
			// visibility change.
			curView.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	curView.setSelection(curView.getCount());
				    }
			}, 100L);
		}
	}
	
	@Override
	public void onDestroy() {
		if(curView != null){
			curView.removeAllViewsInLayout();
			curAdapter = null;
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		// Logout and disconnect are network calls, so they run in a task rather than on the main
		// thread.
		new DisconnectFtpTask().execute();
		((MainActivity)getActivity()).setRemoteFileListFragment(null);
		super.onDestroy();
	}


	/**
	 * Builds a new list on each call, in fileList order, from the rows whose selected flag is set.
	 */
	public List<HandiFile> getSelectedFileList(){
		List<HandiFile> selectedFileList = new ArrayList<HandiFile>();
		for(HandiFile file : fileList){
			if(file.isSelected()){
				selectedFileList.add(file);
			}
		}
		return selectedFileList;
	}
	
	public void setSelectMode(boolean isSelectMode){
		this.isSelectMode = isSelectMode;
	}
	
	/**
	 * needAnimation slides the menu out instead of hiding it at once; clearList unselects every
	 * row and redraws the adapter.
	 */
	public void cancelSelectMode(boolean needAnimation, boolean clearList){
		isSelectMode = false;
		if(needAnimation){
			// slide the select menu down by its own height
			Animation slide = new TranslateAnimation(
					Animation.ABSOLUTE,0f,
					Animation.ABSOLUTE,0f,
					Animation.RELATIVE_TO_SELF,0f,
					Animation.RELATIVE_TO_SELF,1f);
			slide.setDuration(300);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					selectMenu.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			selectMenu.startAnimation(slide);
		}else{
			selectMenu.setVisibility(View.GONE);
		}
		
		if(clearList){
			for(HandiFile file : fileList){
				file.setSelected(false);
			}
			curAdapter.notifyDataSetChanged();
		}
	}
	
	public void refresh(){
		refresh(false);
	}
	
	public void refresh(boolean resetListView){
		// The first visible index and the pixel offset of its top edge are kept, for example 12
		// and -40, so the reload returns to the same scroll position.
		int index = curView.getFirstVisiblePosition();
		View v = curView.getChildAt(0);
		int i = (v == null) ? 0 : v.getTop();
		PathItem pathItem = new PathItem();
		pathItem.setFirstIndex(index);
		pathItem.setTopPosition(i);
		if(resetListView){
			// Dropping the child views and reapplying the preference lets a list/grid switch take
			// effect on reload.
			curView.removeAllViewsInLayout();
			setViewType(PreferenceManager.isGridView());
		}
		// savePath is false, so refreshing adds no history entry, and the pathItem restores the
		// scroll position.
		new ShowFtpFileListTask(curPath, false, pathItem).execute();
	}

	@Override
	public void loadFileList(PathItem pathItem){
		// Reloads a history entry's folder without pushing a new entry, and restores its saved
		// scroll position.
		new ShowFtpFileListTask(pathItem.getStrPath(), false, pathItem).execute();
	}

	public void goHome(){
		// The remote home is the server's root.
		if(curPath == null || (curPath != null && !curPath.equals("/"))){
			new ShowFtpFileListTask("/", true, null).execute();
		}
	}
	public void upFolder(){
		if(isSelectMode){
			cancelSelectMode(true, false);
		}
		// Going up pushes the current folder onto the history before the parent is listed.
		String newDir = FileUtil.getParentPath(curPath);
		new ShowFtpFileListTask(newDir, true, null).execute();
	}
	private void resetPathContainer(){
		pathContainer.removeAllViews();
		LayoutInflater li = getActivity().getLayoutInflater();
		int pathStartIndex = 0;
		int endIndex;
		System.out.println(curPath);
		// For "/a/bc", the first pass finds the slash at 0 and reads "a" up to the slash at 2,
		// tagging it "/a". The second pass finds no further slash and reads "bc" to the end,
		// tagging it "/a/bc" and hiding its arrow, after which the loop ends. For "/" the loop is
		// skipped, leaving only the root item.
		while(!curPath.equals("/") && curPath.indexOf("/", pathStartIndex) > -1){
			LinearLayout newPathLayout = (LinearLayout)li.inflate(R.layout.item_path, null);
			TextView pathText = (TextView)newPathLayout.findViewById(R.id.pathText);
			String pathName;
			newPathLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each breadcrumb carries its path prefix as a tag; tapping the folder already
					// shown does nothing.
					String path = (String)v.getTag(); 
					if(!path.equals(curPath)){
						if(isSelectMode){
							cancelSelectMode(true, false);
						}
						new ShowFtpFileListTask(path, true, null).execute();
					}
				}
			});
			pathStartIndex++;
			endIndex = curPath.indexOf("/", pathStartIndex);
			if(endIndex == -1){
				pathName = curPath.substring(pathStartIndex, curPath.length());
				newPathLayout.findViewById(R.id.pathArrow).setVisibility(View.GONE);
				endIndex = curPath.length();
			}else{
				pathName = curPath.substring(pathStartIndex, endIndex);
			}
			pathText.setText(pathName);
			// The tag is the path from the start up to this segment's end, so tapping it opens
			// that ancestor.
			newPathLayout.setTag(curPath.substring(0, endIndex));
			pathContainer.addView(newPathLayout);
			pathStartIndex = endIndex;
		}
		
		LinearLayout rootPathLayout = (LinearLayout)li.inflate(R.layout.item_remote_root, null);
		// The root's arrow is hidden only when the root is the folder shown, since no segments
		// follow it then.
		if(curPath.equals("/")){
			rootPathLayout.findViewById(R.id.pathArrow).setVisibility(View.GONE);
		}
		rootPathLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = "/";
				if(!path.equals(curPath)){
					if(isSelectMode){
						cancelSelectMode(true, false);
					}
					new ShowFtpFileListTask(path, true, null).execute();
				}
			}
		});
		// Inserting at index 0 puts the root before the segments added by the loop.
		pathContainer.addView(rootPathLayout, 0);
		
		Handler mHandler = new Handler();
		// After a 100 ms delay the bar scrolls to its right end, so the deepest segment stays in
		// view once laid out.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pathScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}
	public void clearData(){
		PreferenceManager.setTempCurPath(null);
		pathHistory.clear();
	}
	
	public void pickAFile(File file){
		((MainActivity)getActivity()).pickAFile(file);
	}
	/**
	 * Marks every row except ".." as selected, redrawing the adapter after each row.
	 */
	public void selectAll(){
		for(HandiFile file : fileList){
			if(file.getType() != HandiFile.Type.PARENT){
				file.setSelected(true);
			}
			curAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Yields the login result, or false when the greeting is refused or any exception is thrown;
	 * onPostExecute then lists the root or shows a failure toast.
	 */
	private class ConnectFtpTask extends AsyncTask<String, String, Boolean> {
        
        @Override
        protected Boolean doInBackground(String... params) {
        	
        	try {
        		ftpClient = new FTPClient();
				ftpClient.connect("ftp.example");
				// Passive data connections work from behind NAT, and commons-net then uses the
				// server's own address when a PASV reply carries a site-local IP.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setPassiveNatWorkaround(true);
				int reply = ftpClient.getReplyCode();
				// A positive completion is a 2xx reply. Any other greeting disconnects without
				// logging in. A refused greeting, a refused login or an error is a failure.
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftpClient.disconnect();
					System.out.println("FTP server refused connection.");
				}else{
					return ftpClient.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            return false;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
        	if(result){
    			// The first listing neither saves history nor restores a scroll position.
    			new ShowFtpFileListTask("/", false, null).execute();
        	}else{
        		Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.ftp_connect_failed), Toast.LENGTH_SHORT).show();
        	}
            super.onPostExecute(result);
        }
        
    }
	
	private class DisconnectFtpTask extends AsyncTask<String, String, Boolean> {
        
        @Override
        protected Boolean doInBackground(String... params) {
        	
        	try {
        		// Logs out first, then disconnects in finally whenever the socket is still
        		// connected; errors are printed, and the result is always true.
        		ftpClient.logout();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (ftpClient != null && ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
            return true;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
        
    }
	
	private class ShowFtpFileListTask extends AsyncTask<String, String, Boolean> {
        
        /**
         * The folder to list; doInBackground replaces it with curPath when the server refuses the
         * change.
         */
        private String dir;
        private FTPFile[] childFiles;
        /**
         * Filled on the background thread and handed to the adapter only in onPostExecute, on the
         * main thread.
         */
        private List<HandiFile> tempList = new ArrayList<HandiFile>();
        private boolean savePath;
        private PathItem pathItem;
        public ShowFtpFileListTask(String dir, boolean savePath, PathItem pathItem){
        	this.dir = dir;
        	this.savePath = savePath;
        	this.pathItem = pathItem;
        }
        
        @Override
        protected void onPreExecute() {
        	// The old rows are cleared and the loading dialog is shown before the listing starts.
        	curAdapter.clear();
    		loadingDialog = new LoadingDialog(getActivity());
    		loadingDialog.show();
        	
        	// When savePath is true and a folder is already known, the folder shown now is pushed
        	// with its scroll position before being replaced.
        	if(curPath != null){
            	if(savePath){
	            	int index = curView.getFirstVisiblePosition();
	                View v = curView.getChildAt(0);
	                int i = (v == null) ? 0 : v.getTop();
	                PathItem pathItem = new PathItem();
	                pathItem.setStrPath(curPath);
	                pathItem.setFirstIndex(index);
	                pathItem.setTopPosition(i);
	        		pathHistory.push(pathItem);
            	}
            }
        	super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
        	
        	FTPFile [] ftpfiles = null;
			try {
				// listFiles lists the working directory, so the directory change must come first.
				// A refused change leaves the server in the folder shown now, which is listed again
				// under its own path. On IOException ftpfiles stays null and the folder shows as
				// empty.
				if (!ftpClient.changeWorkingDirectory(dir)) {
					dir = curPath;
				}
				ftpfiles = ftpClient.listFiles();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	childFiles = ftpfiles;
            if(childFiles != null && childFiles.length > 0){
            	for(FTPFile file: childFiles){
            		// The server's "." and ".." entries are dropped; onPostExecute adds its own
            		// ".." row instead.
            		if(!file.getName().equals(".") && !file.getName().equals("..")){
	            		HandiFile handiFile = new HandiFile();
	            		handiFile.setName(file.getName());
	            		handiFile.setSize(file.getSize());
	            		// Read, write and execute are taken from the owner's permission bits only.
	            		handiFile.setReadable(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION));
	            		handiFile.setWriteable(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION));
	            		handiFile.setExecuteable(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION));
	            		if(file.isDirectory()){
	            			handiFile.setType(HandiFile.Type.FOLDER);
	            		}else{
	            			// Non-folders get a type worked out by FileUtil from the file name.
	            			handiFile.setType(FileUtil.getFileType(file.getName()));
	            		}
	            		handiFile.setModifiedTime(file.getTimestamp().getTime());
	            		tempList.add(handiFile);
            		}
            	}
            }
    		// onPostExecute never reads this result.
    		return false;
        }
        @Override
        protected void onCancelled() {
        	// The loading dialog is dismissed on cancel as well.
        	if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
        	super.onCancelled();
        }
 
        @Override
        protected void onPostExecute(Boolean result) { 
        	if(curAdapter != null){
        		// Every folder but the root gets a ".." row first, which makes it position 0.
        		if(!this.dir.equals("/")){
	        		HandiFile handiFile = new HandiFile();
		        	handiFile.setName("..");
		        	handiFile.setType(HandiFile.Type.PARENT);
		        	curAdapter.add(handiFile);
        		}
        		curAdapter.addAll(tempList);
        		// replaceAll treats "//" as a pattern matching two slashes, so "//docs" becomes
        		// "/docs".
        		curPath = this.dir.replaceAll("//", "/");
            	resetPathContainer();
            	Handler mHandler = new Handler();
            	curAdapter.notifyDataSetChanged();
                if(this.pathItem == null){
                	curView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }else{
	            	// The grid selection is set now and again in a posted runnable that runs after
	            	// the pending layout. The list restores both the index and the pixel offset.
	            	if(isGridMode){
	            		fileGridView.setSelection(this.pathItem.getFirstIndex());
	            		fileGridView.post(new Runnable() {
	                        @Override
	                        public void run() {
	                        	fileGridView.setSelection(pathItem.getFirstIndex());
	                        	
	                        }
	                    });	
	            	}else{
						fileListView.setSelectionFromTop(this.pathItem.getFirstIndex(), this.pathItem.getTopPosition());
	            	}
                }
            	// A new folder leaves select mode after 200 ms, keeping the selection flags
            	// because clearList is false.
            	if(isSelectMode){
            		mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							cancelSelectMode(true, false);
						}
					}, 200);
            	}
        		loadingDialog.dismiss();
        	}
        }
        
    }
}
