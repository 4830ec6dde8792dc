/*
 * Lists the files and folders under a start path whose names match a keyword, adding them while a
 * background search runs. onCreate reads the path, the keyword and the match mode from the
 * fragment arguments. onCreateView binds fileList to the adapter, and onViewCreated starts
 * SearchFileTask. That task walks the directory tree and hands each match to the UI thread, which
 * appends it to fileList and notifies the adapter. Tapping a result either returns the folder path
 * to MainActivity or opens the file, and destroying the fragment cancels the task.
 */
package net.ixmezo.apps.filemanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixmezo.apps.filemanager.custom.FileListAdapter;
import net.ixmezo.apps.filemanager.dialog.LoadingDialog;
import net.ixmezo.apps.filemanager.dialog.OpenFileDialog;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.util.FileOpener;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class SearchFragment extends Fragment {
	
	private List<HandiFile> fileList = new ArrayList<HandiFile>();
	private String path;
	private String keyword;
	private FileListAdapter fileListAdapter;
	private ListView fileListView;
	private TextView countText;
	private SearchFileTask searchFileTask;
	private boolean isCompleteMatch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must be set; keyword is lowercased on every comparison during the search.
		path = getArguments().getString("path");
		keyword = getArguments().getString("keyword");
		isCompleteMatch = getArguments().getBoolean("isCompleteMatch", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
        fileListView = (ListView) v.findViewById(R.id.fileListView);
        // The adapter shares fileList, so appending to the list and then notifying the adapter
        // updates the view.
        fileListAdapter = new FileListAdapter(getActivity(), fileList, true, true);
        fileListView.setAdapter(fileListAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes fileList directly, because the adapter shows that same
                // list.
                HandiFile file = fileList.get(position);
                File newFile = new File(file.getFullName());
                if(file.getType() == HandiFile.Type.FOLDER) {
                    MainActivity mainActivity = (MainActivity)getActivity();
                    // A folder result passes its full path to MainActivity.backToPrevFragment.
                    mainActivity.backToPrevFragment(file.getFullName());
                } else {
                    try {
                        // When openFile returns false, an OpenFileDialog is shown for the file; an
                        // IOException is only printed.
                        boolean result = FileOpener.openFile(getActivity().getApplicationContext(), newFile);
                        if(result == false) {
                            ((MainActivity)getActivity()).showDialog(new OpenFileDialog(getActivity(), newFile));
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        countText = (TextView) v.findViewById(R.id.countText);
        countText.setText("0");
        
        return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Started here, after onCreateView, so countText and the adapter already exist when
		// progress updates arrive.
		searchFileTask = new SearchFileTask();
		searchFileTask.execute();
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		if(searchFileTask != null) {
			// cancel(true) interrupts the background thread. The sleep in searchChildFolder then
			// throws and ends the recursion, and onCancelled dismisses the dialog in place of
			// onPostExecute.
			searchFileTask.cancel(true);
			searchFileTask = null;
		}
		
		super.onDestroy();
	}
	
	private class SearchFileTask extends AsyncTask<String, HandiFile, Boolean> {
		
		private LoadingDialog loadingDialog;
		/**
		 * Incremented on the background thread and read on the UI thread to show the match count.
		 */
		private int searchCount = 0;
		
		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			if(loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(HandiFile... values) {
			// Each publishProgress call passes exactly one file, so only the first value is used.
			fileList.add(values[0]);
			// searchCount may already include matches whose updates are still queued, so the shown
			// count can be ahead of the list; onPostExecute shows the final total.
			countText.setText(Integer.toString(searchCount));
			fileListAdapter.notifyDataSetChanged();
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The params are ignored; the search always starts from the path argument.
			searchChildFolder(new File(path));
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			countText.setText(Integer.toString(searchCount));
			fileListAdapter.notifyDataSetChanged();
			loadingDialog.dismiss();
		}
		
		// Returns false once the search was interrupted, so the whole recursion stops.
		public boolean searchChildFolder(File dir) {
			boolean result = true;
			
			// listFiles returns null for unreadable entries or non-directories; such a directory
			// is skipped and result stays true.
			if(dir.listFiles() != null) {
				for(File file : dir.listFiles()) {
					// The recursion runs before the match test, so a matching folder is reported
					// after any matches inside it.
					if(file.isDirectory() == true) {
						if(searchChildFolder(file) == false) {
							return false;
						}
					}
					
					boolean isMatch;
					if(isCompleteMatch == true) {
						// Both sides are lowercased, so matching ignores case. With keyword "Doc",
						// the name "mydocs.txt" matches in contains mode, but complete mode
						// matches only a name such as "doc".
						isMatch = file.getName().toLowerCase().equals(keyword.toLowerCase());
					} else {
						isMatch = file.getName().toLowerCase().contains(keyword.toLowerCase());
					}

					if(isMatch == true) {
                        HandiFile handiFile = new HandiFile();
                        handiFile.setName(file.getName());
                        handiFile.setFullName(file.getAbsolutePath());
                        handiFile.setSize(file.length());
                        handiFile.setReadable(file.canRead());
                        handiFile.setWriteable(file.canWrite());
                        handiFile.setExecuteable(file.canExecute());

                        // For a folder, the size becomes its entry count when it can be listed;
                        // otherwise the earlier file.length() value stays.
                        if(file.isDirectory() == true) {
                            handiFile.setType(HandiFile.Type.FOLDER);
                            if(file.list() != null) {
                                handiFile.setSize(file.list().length);
                            }
                        } else {
                            handiFile.setType(FileUtil.getFileType(file.getName()));
                        }

                        Date date = new Date(file.lastModified());
                        handiFile.setModifiedTime(date);
						searchCount++;
						publishProgress(handiFile);
					}
				}
				
				try {
					// Sleeps once per listed directory, after its entries are checked; an
					// interrupt from cancel surfaces here as InterruptedException.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					result = false;
				}
			}
			
			return result;
		}
	}

}
