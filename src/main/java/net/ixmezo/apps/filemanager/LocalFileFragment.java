/*
 * Browses the local file system in a list or a grid view. In normal mode the user can select files
 * to show details, copy, cut, delete, paste into another folder and bookmark folders; in
 * get-content mode the fragment only navigates and hands a tapped file to MainActivity. Every
 * folder change goes through ShowFileListTask. It clears the adapter and shows a loading dialog on
 * the UI thread, reads and sorts the directory in the background, and then fills fileList, updates
 * curPath, rebuilds the breadcrumb bar and restores a scroll position. Select and paste modes are
 * tracked by flags plus two bottom menus. The current path and history are saved on pause and
 * reloaded when the view is rebuilt.
 */
package net.ixmezo.apps.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.ixmezo.apps.filemanager.custom.FileGridAdapter;
import net.ixmezo.apps.filemanager.custom.FileListAdapter;
import net.ixmezo.apps.filemanager.custom.FileListFragment;
import net.ixmezo.apps.filemanager.dialog.CopyDialog;
import net.ixmezo.apps.filemanager.dialog.DeleteDialog;
import net.ixmezo.apps.filemanager.dialog.InfoDialog;
import net.ixmezo.apps.filemanager.dialog.LoadingDialog;
import net.ixmezo.apps.filemanager.dialog.MoreMenuDialog;
import net.ixmezo.apps.filemanager.dialog.MoveDialog;
import net.ixmezo.apps.filemanager.dialog.OpenFileDialog;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.PathItem;
import net.ixmezo.apps.filemanager.util.FileOpener;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class LocalFileFragment extends FileListFragment {

	/**
	 * Bottom menus: selectMenu holds the select-mode actions (details, copy, cut, delete, more)
	 * and pasteMenu holds paste or cancel.
	 */
	private RelativeLayout selectMenu, pasteMenu;
	private ImageButton bookmarkButton;

	private boolean isGetContentMode = false;
	/**
	 * Starts true so that the first completed load runs cancelSelectMode, which hides the select
	 * menu and sets this to false.
	 */
	private boolean isSelectMode = true;
	/**
	 * True between a cut and the next paste or cancel, so paste opens MoveDialog instead of
	 * CopyDialog.
	 */
	private boolean isCutMode = false;
	/**
	 * Set by clearData so onPause stops saving the path for the next launch.
	 */
	private boolean isFinish = false;
	/**
	 * Mirrors whether curPath is in the bookmarks; resetPathContainer refreshes it on every folder
	 * load.
	 */
	private boolean isBookmarked = false;
	
	Intent webServiceIntent;

	/**
	 * Stores the mode flag in the fragment arguments, which onCreate reads back, so the flag
	 * survives the fragment being recreated.
	 */
	public static LocalFileFragment newInstance(boolean isGetContentMode) {
		LocalFileFragment localFileFragment = new LocalFileFragment();
		Bundle args = new Bundle();
		args.putBoolean("isGetContentMode", isGetContentMode);
		localFileFragment.setArguments(args);
		return localFileFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must be non-null here, so the fragment has to be created through
		// newInstance.
		isGetContentMode = getArguments().getBoolean("isGetContentMode");

		String sdState = Environment.getExternalStorageState();
		// Only warns when external storage is not mounted; loading still goes ahead and may show
		// an empty folder.
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity().getApplicationContext(),
					getResources().getString(R.string.sdcard_not_ready),
					Toast.LENGTH_SHORT).show();
		}

		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_local_file, container,
				false);
		
		pathContainer = (LinearLayout) v.findViewById(R.id.pathContainer);
		fileListView = (ListView) v.findViewById(R.id.fileListView);
		fileGridView = (GridView) v.findViewById(R.id.fileGridView);
		// Must run before any ShowFileListTask, because the task's onPreExecute uses the curView
		// and curAdapter that this sets.
		setViewType(PreferenceManager.isGridView());

		selectMenu = (RelativeLayout) v.findViewById(R.id.selectMenu);
		pasteMenu = (RelativeLayout) v.findViewById(R.id.pasteMenu);
		bookmarkButton = (ImageButton) v.findViewById(R.id.bookmarkButton);

		// Get-content mode hides all editing UI and sets no long-click listener, so files can only
		// be browsed and picked.
		if (isGetContentMode) {
			((MainActivity) getActivity()).hideActionBar();

			selectMenu.setVisibility(View.GONE);
			pasteMenu.setVisibility(View.GONE);
			bookmarkButton.setVisibility(View.GONE);

			AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						final View view, final int position, long id) {

					HandiFile file = fileList.get(position);

					if (file.getType() == HandiFile.Type.PARENT) {

						upFolder();

					} else if (file.getType() == HandiFile.Type.FOLDER) {
						
						// java.io.File collapses the doubled slash when curPath is "/".
						File newFile = new File(curPath + "/" + file.getName());
						// savePath true pushes the folder being left onto pathHistory.
						new ShowFileListTask(newFile, true, null).execute();

					} else {
						// Mode - 파일 선택
						pickAFile(new File(file.getFullName()));
					}
				}
			};

			fileListView.setOnItemClickListener(fileViewClickListener);
			fileGridView.setOnItemClickListener(fileViewClickListener);
			
		} else {
			LinearLayout detailsButton = (LinearLayout) v.findViewById(R.id.detailsButton);
			detailsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// This local list shadows the field; an empty selection only shows a toast.
					List<HandiFile> fileList = getSelectedFileList();
					if (fileList.size() == 0) {
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected) , Toast.LENGTH_SHORT).show();
					} else {
						((MainActivity) getActivity()).showDialog(new InfoDialog(getActivity(), fileList));
					}
				}
			});
			
			LinearLayout copyButton = (LinearLayout) v.findViewById(R.id.copyButton);
			copyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The selection is kept in the shared selectedFileList so the paste button can
					// use it after the user has moved to another folder.
					selectedFileList = getSelectedFileList();
					if (selectedFileList.size() == 0) {
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected) , Toast.LENGTH_SHORT).show();
					} else {
						if(selectedFileList.size() == 1) {
							Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_selected) , Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(), selectedFileList.size() + " " + getResources().getString(R.string.files_selected) , Toast.LENGTH_SHORT).show();
						}
						
						enterPasteMode();
					}
				}
			});
			
			LinearLayout cutButton = (LinearLayout) v.findViewById(R.id.cutButton);
			cutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					selectedFileList = getSelectedFileList();
					if (selectedFileList.size() == 0) {
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected) , Toast.LENGTH_SHORT).show();
					} else {
						if (selectedFileList.size() == 1) {
							Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_selected) , Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(), selectedFileList.size() + " " + getResources().getString(R.string.files_selected) , Toast.LENGTH_SHORT).show();
						}
						// Set before enterPasteMode; the paste and cancel buttons clear it again
						// through cancelPasteMode.
						isCutMode = true;
						enterPasteMode();
					}
				}
			});
			
			LinearLayout deleteButton = (LinearLayout) v.findViewById(R.id.deleteButton);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					selectedFileList = getSelectedFileList();
					if (selectedFileList.size() == 0) {
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.file_not_selected) , Toast.LENGTH_SHORT).show();
					} else {
						((MainActivity) getActivity()).showDialog(new DeleteDialog(getActivity(), selectedFileList));
					}
				}
			});
			
			LinearLayout moreButton = (LinearLayout) v.findViewById(R.id.moreButton);
			moreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Unlike the other buttons, the more menu opens even with nothing selected and
					// also receives the current folder.
					selectedFileList = getSelectedFileList();
					((MainActivity) getActivity()).showDialog(new MoreMenuDialog(getActivity(), curPath, selectedFileList));
				}
			});
			
			LinearLayout pasteButton = (LinearLayout) v.findViewById(R.id.pasteButton);
			pasteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The destination is the folder shown when paste is tapped, and the files are
					// those captured at copy or cut time.
					if (isCutMode) {
						((MainActivity) getActivity()).showDialog(new MoveDialog(getActivity(), selectedFileList, curPath));
					} else {
						((MainActivity) getActivity()).showDialog(new CopyDialog(getActivity(), selectedFileList, curPath));
					}
					// Runs after the dialog has its arguments, so resetting isCutMode here does
					// not affect the pending move.
					cancelPasteMode(true);
				}
			});
			
			LinearLayout pasteCancelButton = (LinearLayout) v.findViewById(R.id.pasteCancelButton);
			pasteCancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					cancelPasteMode(true);
				}
			});
			
			AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						final View view, final int position, long id) {

					HandiFile file = fileList.get(position);

					// In select mode a tap toggles selection and restyles the row view directly,
					// without notifying the adapter; the ".." row cannot be selected.
					if (isSelectMode) {
						if (file.getType() != HandiFile.Type.PARENT) {
							if (file.isSelected()) {
								view.findViewById(R.id.listCheck).setVisibility(View.GONE);
								view.setBackgroundResource(R.drawable.rectangle_select);
								file.setSelected(false);
							} else {
								view.findViewById(R.id.listCheck).setVisibility(View.VISIBLE);
								view.setBackgroundResource(R.drawable.rectangle_selected);
								file.setSelected(true);
							}
						}
					} else {

						// Built before the type check; it is unused for the parent entry.
						File newFile = new File(curPath + "/" + file.getName());
						if (file.getType() == HandiFile.Type.PARENT) {

							upFolder();

						} else if (file.getType() == HandiFile.Type.FOLDER) {
							new ShowFileListTask(newFile, true, null).execute();

						} else {
							try {
								// When FileOpener returns false, OpenFileDialog lets the user
								// choose how to open the file; an IOException is only printed.
								boolean result = FileOpener.openFile(getActivity().getApplicationContext(), newFile);
								if (!result) {
									// Open File Dialog
									((MainActivity) getActivity()).showDialog(new OpenFileDialog(getActivity(), newFile));
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			
			fileListView.setOnItemClickListener(fileViewClickListener);
			fileGridView.setOnItemClickListener(fileViewClickListener);
			
			AdapterView.OnItemLongClickListener fileViewLongClickListener = new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						final View view, final int position, long id) {

					// Long press only starts select mode; once in select mode it returns false and
					// plain taps handle toggling.
					if (!isSelectMode) {
						HandiFile file = fileList.get(position);
						if (file.getType() != HandiFile.Type.PARENT) {
							file.setSelected(true);
							
							// Vibrate
							Vibrator vb = (Vibrator) getActivity().getSystemService(Activity.VIBRATOR_SERVICE);
							vb.vibrate(50);

							view.findViewById(R.id.listCheck).setVisibility(View.VISIBLE);
							view.setBackgroundResource(R.drawable.rectangle_selected);
							
							((MainActivity) getActivity()).enterSelectMode(position == fileList.size()-1);

							return true;
						}
					}

					return false;
				}
			};
			fileListView.setOnItemLongClickListener(fileViewLongClickListener);
			fileGridView.setOnItemLongClickListener(fileViewLongClickListener);
			
			bookmarkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isBookmarked comes from the last resetPathContainer call, so a folder
					// already bookmarked only gives a toast.
					if (isBookmarked) {
						Toast.makeText(getActivity(),
								getActivity().getResources().getString(
										R.string.exist_bookmark),
								Toast.LENGTH_SHORT).show();
					} else {
						((MainActivity) getActivity()).showBookmarkDialog(curPath);
					}
				}
			});
		}
		
		// pathScrollView must be set before the first task finishes, because resetPathContainer
		// scrolls it.
		pathScrollView = (HorizontalScrollView) v.findViewById(R.id.pathScrollView);
		curPath = PreferenceManager.getTempCurPath();
		// A null saved path means there is no saved state, for example after clearData, so the
		// home folder is opened instead.
		if (curPath == null) {
			goHome();
		} else {
			pathHistory = PreferenceManager.getTempPathHistory();
			File startFolder = new File(curPath);
			// savePath false keeps the restored history from gaining a duplicate of the restored
			// folder.
			new ShowFileListTask(startFolder, false, null).execute();
		}
		return v;
	}
	
	public boolean isSelectMode() {
		return isSelectMode;
	}

	public void enterSelectMode(boolean scrollToBottom) {
		// Closes the paste menu without animation so only the select menu is showing.
		cancelPasteMode(false);
		isSelectMode = true;
		selectMenu.setVisibility(View.VISIBLE);

		if (scrollToBottom) {
			// The 100 ms delay lets the menu appear before the view is moved to its last position
			// (getCount()).
			curView.postDelayed(new Runnable(){  
				@Override  
				public void run() {  
					curView.setSelection(curView.getCount());
				}
			}, 100);
		}	
	}
	
	@Override
	public void onDestroy() {
		// Dismisses a loading dialog still on screen so it does not outlive the fragment's window.
		if (curView != null) {
			curView.removeAllViewsInLayout();
			curAdapter = null;
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// The saved path and history are read back by onCreateView when the view is rebuilt.
		if (!isFinish) {
			PreferenceManager.setTempCurPath(curPath);
			PreferenceManager.setTempPathHistory(pathHistory);
		}
		super.onPause();
	}
	
	/**
	 * Returns a new list in display order, holding the same HandiFile objects as fileList.
	 */
	public List<HandiFile> getSelectedFileList() {
		List<HandiFile> selectedFileList = new ArrayList<HandiFile>();

		for (HandiFile file : fileList) {
			if (file.isSelected()) {
				selectedFileList.add(file);
			}
		}
		return selectedFileList;
	}
	
	public void setSelectMode(boolean isSelectMode) {
		this.isSelectMode = isSelectMode;
	}
	
	/**
	 * Both adapters wrap the same fileList. curView and curAdapter point at whichever pair is
	 * active, and every other method uses them; the hidden view has its child views removed.
	 */
	@Override
	public void setViewType(boolean isGridMode) {
		this.isGridMode = isGridMode;
		
		if (isGridMode) {
			if (fileListAdapter != null) {
				fileGridAdapter = null;
			}
			fileListView.removeAllViewsInLayout();
			fileGridAdapter = new FileGridAdapter(getActivity(), fileList, true);
			fileGridView.setFocusable(false);
			fileGridView.setAdapter(fileGridAdapter);
			curView = fileGridView;
			curAdapter = fileGridAdapter;
			fileListView.setVisibility(View.GONE);
			fileGridView.setVisibility(View.VISIBLE);
			
		} else {
			if (fileGridAdapter != null) {
				fileGridAdapter = null;
			}
			fileGridView.removeAllViewsInLayout();
			fileListAdapter = new FileListAdapter(getActivity(), fileList, true);
			fileListView.setItemsCanFocus(false);
			fileListView.setAdapter(fileListAdapter);
			curView = fileListView;
			curAdapter = fileListAdapter;
			fileGridView.setVisibility(View.GONE);
			fileListView.setVisibility(View.VISIBLE);
		}
		curAdapter.notifyDataSetChanged();
	}

	public void cancelSelectMode(boolean needAnimation, boolean clearList) {
		// Cleared before the animation, so taps during the slide already act as normal navigation.
		isSelectMode = false;

		if (needAnimation) {
			// Slides the menu down by its own height (0 to 1 relative to itself) over 300 ms; it
			// is set GONE when the slide starts.
			Animation slide = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			slide.setDuration(300);

			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					selectMenu.setVisibility(View.GONE);
				}
			});

			selectMenu.startAnimation(slide);
			
		} else {
			selectMenu.setVisibility(View.GONE);
		}

		// Needed because taps in select mode only restyle row views; a full redraw brings back the
		// unselected look.
		if (clearList) {
			for (HandiFile file : fileList) {
				file.setSelected(false);
			}
			curAdapter.notifyDataSetChanged();
		}
	}

	public void enterPasteMode() {
		((MainActivity) getActivity()).cancelSelectMode(false);
		pasteMenu.setVisibility(View.VISIBLE);
	}

	public void cancelPasteMode(boolean needAnimation) {
		// Reset first so a later copy is not treated as a move.
		isCutMode = false;

		if (needAnimation) {

			Animation slide = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			slide.setDuration(300);

			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					pasteMenu.setVisibility(View.GONE);
				}
			});

			pasteMenu.startAnimation(slide);
		} else {
			pasteMenu.setVisibility(View.GONE);
		}
	}
	
	public void refresh() {
		refresh(false);
	}
	
	/**
	 * Keeps the scroll position across a reload of the same folder. For example, first visible
	 * item 12 with its top at -40 px comes back through setSelectionFromTop(12, -40) in list mode;
	 * the grid restores only the index.
	 */
	public void refresh(boolean resetListView) {
		int index = curView.getFirstVisiblePosition();
		View v = curView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		PathItem pathItem = new PathItem();
		pathItem.setFirstIndex(index);
		pathItem.setTopPosition(top);
		// Rebuilds the adapter for the stored list/grid preference before reloading.
		if(resetListView) {
			curView.removeAllViewsInLayout();
			setViewType(PreferenceManager.isGridView());
		}
		// savePath false, so a refresh never adds to the history.
		new ShowFileListTask(new File(curPath), false, pathItem).execute();
	}

	public void goHome() {
		File startFolder = new File(PreferenceManager.getHomeFolder());
		// Loads home when nothing is shown yet, or when the current folder differs from the
		// absolute home path; otherwise it does nothing.
		if (curPath == null || ((curPath != null && !curPath.equals(startFolder.getAbsolutePath())))) {
			new ShowFileListTask(startFolder, true, null).execute();
		}
	}
	
	public void goFolder(String path) {
		System.out.println("go");
		// Ignored before the first load or when the path is already shown.
		if (curPath != null && !curPath.equals(path)) {
			new ShowFileListTask(new File(path), true, null).execute();
		}
	}

	@Override
	public void loadFileList(final PathItem pathItem) {
		// Reloads a folder from a saved PathItem at its saved scroll position, without pushing the
		// folder being left.
		new ShowFileListTask(pathItem.getFile(), false, pathItem).execute();
	}
	
	public void upFolder() {
		if (isSelectMode) {
			// Closes select mode with animation but keeps the selection flags.
			cancelSelectMode(true, false);
		}
		
		// Pushes the current folder onto the history before going up.
		File newDir = new File(FileUtil.getParentPath(curPath));
		new ShowFileListTask(newDir, true, null).execute();
	}

	/**
	 * Rebuilds the breadcrumb bar, one clickable item per path segment, each tagged with its
	 * cumulative path. For "/sdcard/Download" the first pass makes "sdcard" tagged "/sdcard" and
	 * moves the start index to 7; the second makes "Download" tagged with the full path, with its
	 * arrow hidden. indexOf then returns -1 and the loop ends.
	 */
	public void resetPathContainer() {
		pathContainer.removeAllViews();
		LayoutInflater inflater = getActivity().getLayoutInflater();

		int pathStartIndex = 0;
		while (!curPath.equals("/")
				&& curPath.indexOf("/", pathStartIndex) > -1) {

			LinearLayout newPathLayout = (LinearLayout) inflater.inflate(
					R.layout.item_path, null);
			TextView pathText = (TextView) newPathLayout
					.findViewById(R.id.pathText);

			newPathLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = (String) v.getTag();
					// Tapping the current folder's crumb does nothing; other crumbs navigate and
					// push history.
					if (!path.equals(curPath)) {
						if (isSelectMode) {
							cancelSelectMode(true, false);
						}
						new ShowFileListTask(new File(path), true, null).execute();
					}
				}
			});

			String pathName;

			pathStartIndex++;
			int endIndex = curPath.indexOf("/", pathStartIndex);
			if (endIndex == -1) {
				pathName = curPath.substring(pathStartIndex,
						curPath.length());
				newPathLayout.findViewById(R.id.pathArrow).setVisibility(
						View.GONE);
				endIndex = curPath.length();
			} else {
				pathName = curPath.substring(pathStartIndex, endIndex);
			}

			pathText.setText(pathName);
			newPathLayout.setTag(curPath.substring(0, endIndex));
			pathContainer.addView(newPathLayout);

			pathStartIndex = endIndex;
		}

		LinearLayout rootPathLayout = (LinearLayout) inflater.inflate(
				R.layout.item_root, null);

		// At "/" the loop adds no items, so the root item is the last crumb and loses its arrow.
		if (curPath.equals("/")) {
			rootPathLayout.findViewById(R.id.pathArrow).setVisibility(
					View.GONE);
		}

		rootPathLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = "/";
				if (!path.equals(curPath)) {
					if (isSelectMode) {
						cancelSelectMode(true, false);
					}
					new ShowFileListTask(new File(path), true, null).execute();
				}
			}
		});

		// Inserted at index 0 so the root comes before the segments added above.
		pathContainer.addView(rootPathLayout, 0);

		Handler mHandler = new Handler();
		// Delayed so the new crumbs are laid out before the scroll to the right edge, which keeps
		// the deepest folder visible.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				pathScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100);
		
		// Refreshes the star icon and the isBookmarked flag that the bookmark button checks.
		if (PreferenceManager.pathInBookmark((MainActivity) getActivity(), curPath)) {
			bookmarkButton.setImageResource(R.drawable.favorite_added);
			isBookmarked = true;
		} else {
			bookmarkButton.setImageResource(R.drawable.favorite);
			isBookmarked = false;
		}
	}
	
	public void clearData() {
		// Must run before onPause, which skips saving once this is set; the cleared path makes the
		// next onCreateView open the home folder.
		isFinish = true;
		PreferenceManager.setTempCurPath(null);
		pathHistory.clear();
	}
	
	public void pickAFile(File file) {
		((MainActivity) getActivity()).pickAFile(file);
	}
	
	public void selectAll() {
		for(HandiFile file : fileList) {
			// Skips the ".." entry, matching the rule in the tap and long-press handlers.
			if (file.getType() != HandiFile.Type.PARENT) {
				file.setSelected(true);
			}
			curAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads one directory into fileList. A new instance is created for every navigation, since an
	 * AsyncTask instance can run only once.
	 */
	private class ShowFileListTask extends AsyncTask<String, String, Boolean> {
		private File dir;
		private boolean savePath;
		/**
		 * Filled in the background and merged into fileList only in onPostExecute, so the
		 * adapter's list is changed only on the UI thread.
		 */
		private List<HandiFile> tempList = new ArrayList<HandiFile>();
		private File[] childFiles;
		private PathItem pathItem;
		private Comparator<File> fileComparator;

		public ShowFileListTask(File dir, boolean savePath, PathItem pathItem) {
			this.dir = dir;
			this.savePath = savePath;
			this.pathItem = pathItem;
			// Read at construction on the UI thread, so the sort order is the preference in force
			// when navigation started.
			this.fileComparator = PreferenceManager.getFileComparator();
		}

		@Override
		protected void onPreExecute() {
			curAdapter.cancelImageLoading();
			// Empties the display before loading so the old folder's items are not shown behind
			// the loading dialog.
			curAdapter.clear();
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.show();

			// Records the folder being left and its scroll position, but only on a navigation
			// (savePath) after a folder has already been shown.
			if (curPath != null && savePath) {
				int index = curView.getFirstVisiblePosition();
				View v = curView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				PathItem pathItem = new PathItem();
				pathItem.setFile(new File(curPath));
				pathItem.setFirstIndex(index);
				pathItem.setTopPosition(top);
				pathHistory.push(pathItem);	
			}
			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// listFiles returns null for an unreadable directory; tempList then stays empty and
			// only ".." is shown.
			childFiles = dir.listFiles();
			if (childFiles != null) {
				Arrays.sort(childFiles, fileComparator);
				for (File file : childFiles) {
					HandiFile handiFile = new HandiFile();
					handiFile.setName(file.getName());
					handiFile.setFullName(file.getAbsolutePath());
					handiFile.setSize(file.length());
					handiFile.setReadable(file.canRead());
					handiFile.setWriteable(file.canWrite());
					handiFile.setExecuteable(file.canExecute());

					if (file.isDirectory()) {
						handiFile.setType(HandiFile.Type.FOLDER);
						// In list mode a folder's size field is replaced by its number of entries;
						// grid mode skips this extra listing per folder.
						if (!isGridMode) {
							if (file.list() != null) {
								handiFile.setSize(file.list().length);
							}
						}
					} else {
						handiFile.setType(FileUtil.getFileType(file.getName()));
					}

					handiFile.setModifiedTime(new Date(file.lastModified()));
					tempList.add(handiFile);
				}
			}
			// onPostExecute does not read this result.
			return false;
		}
		
		@Override
		protected void onCancelled() {
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips the update when onDestroy has already dropped the adapter.
			if (curAdapter != null) {
				// No ".." entry at the file-system root, whose getParent() is null; elsewhere it
				// occupies position 0.
				if (dir.getParent() != null) {
					HandiFile handiFile = new HandiFile();
					handiFile.setName("..");
					handiFile.setType(HandiFile.Type.PARENT);
					fileList.add(handiFile);
				}
				fileList.addAll(tempList);
				// curPath changes only here, after a successful load, so the breadcrumbs and later
				// child paths use the new folder.
				curPath = dir.getAbsolutePath();

				resetPathContainer();

				final Handler mHandler = new Handler();
				curAdapter.notifyDataSetChanged();

				if (pathItem == null) {
					curView.post(new Runnable() {
						public void run() {
						}
					});
				} else {
					// The grid's selection is applied now and again after layout, in the posted
					// runnable.
					if (isGridMode) {
						fileGridView.setSelection(pathItem.getFirstIndex());
						fileGridView.post(new Runnable() {
						    @Override
						    public void run() {
						        fileGridView.setSelection(pathItem.getFirstIndex());
						    }
						});
					} else {
						fileListView.setSelectionFromTop(pathItem.getFirstIndex(), pathItem.getTopPosition());
					}
				}
				
				// Any load while select mode is on closes it 200 ms later without clearing flags
				// (clearList false).
				if (isSelectMode) {
					mHandler.postDelayed(new Runnable() {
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
