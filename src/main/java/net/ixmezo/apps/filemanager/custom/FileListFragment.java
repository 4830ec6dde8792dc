/*
 * Holds the list and grid views, their adapters, the shared file list and the path state for
 * file-browsing fragments. setViewType switches between the two views by building a fresh adapter
 * on the same fileList, so the displayed entries carry over. Afterwards curView and curAdapter
 * point at the visible view and its adapter.
 */
package net.ixmezo.apps.filemanager.custom;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.ixmezo.apps.filemanager.dialog.LoadingDialog;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.PathItem;

public class FileListFragment extends Fragment{
	protected ListView fileListView;  
	protected GridView fileGridView;	
	
	protected FileListAdapter fileListAdapter; 
	protected FileGridAdapter fileGridAdapter;
	
	protected AbsListView curView;
	protected CancelableAdapter curAdapter;
	
	protected HorizontalScrollView pathScrollView;
	protected LinearLayout pathContainer;
	protected List<HandiFile> fileList = new ArrayList<HandiFile>();  
	protected Stack<PathItem> pathHistory = new Stack<PathItem>();
		
	protected boolean isGridMode = true;
	protected String curPath = null;
	protected LoadingDialog loadingDialog;
	protected List<HandiFile> selectedFileList = null; 
	
	/**
	 * Empty here; it loads nothing.
	 */
	public void loadFileList( PathItem pathItem ) {}

	public String getCurPath(){
		return curPath;
	}

	
	
	public Stack<PathItem> getPathHistory(){
		return pathHistory;
	}
	
	/**
	 * Both views must already be assigned. Each call builds a new adapter without an image loader,
	 * so thumbnails are not loaded through it, and clears the hidden view's child views before
	 * swapping visibility.
	 */
	public void setViewType(boolean isGrid){
		isGridMode = isGrid;
		if (isGrid ){			
			if ( fileListAdapter != null ){				
				fileGridAdapter =  null;
			}
			fileListView.removeAllViewsInLayout();
			
			fileGridAdapter = new FileGridAdapter(getActivity(), fileList, false); 
			fileGridView.setFocusable( false );
			fileGridView.setAdapter( fileGridAdapter );
			curView = fileGridView;
			curAdapter = fileGridAdapter;
			fileListView.setVisibility(View.GONE);
			fileGridView.setVisibility(View.VISIBLE);
		} else {	
			if ( fileGridAdapter != null ){
				fileGridAdapter = null;
			}	
			fileGridView.removeAllViewsInLayout();
			
			fileListAdapter = new FileListAdapter( getActivity(), fileList, false );
			fileListView.setItemsCanFocus( false );
			fileListView.setAdapter( fileListAdapter );
			curView = fileListView;
			curAdapter = fileListAdapter;
			fileGridView.setVisibility(View.GONE);
			fileListView.setVisibility(View.VISIBLE);
		}
		
		// Refreshes whichever adapter is now current so it redraws from fileList.
		curAdapter.notifyDataSetChanged();
	}
	
	
}
