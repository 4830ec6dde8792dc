/*
 * Fills list rows for the shared HandiFile list with an icon, a name, two detail lines and a
 * selection look, using the same view reuse and icon rules as FileGridAdapter. The detail lines
 * depend on whether the list is a search result. Search rows show where each entry lives. Normal
 * rows show permissions, modified time, and a size or item count.
 */
package net.ixmezo.apps.filemanager.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.util.DateUtil;
import net.ixmezo.apps.filemanager.util.FileListViewHolder;
import net.ixmezo.apps.filemanager.util.FileUtil;
import net.ixmezo.apps.filemanager.util.ResourceHolder;

public class FileListAdapter extends CancelableAdapter {
	/**
	 * False unless the four-argument constructor sets it.
	 */
	private boolean isSearchResult;
	public FileListAdapter(Activity activity, List<HandiFile> fileList, boolean useImageLoader ) {
		super(activity, fileList, useImageLoader);
	}

	public FileListAdapter(Activity activity, List<HandiFile> fileList, boolean useImageLoader, boolean isSearchResult ) {
		this(activity, fileList, useImageLoader);
		this.isSearchResult = isSearchResult;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		FileListViewHolder vh;		
		
		// Rows are recycled only when they carry a holder, which is never set in thumbnail mode,
		// so there each call inflates a new row.
		if (v == null || v.getTag() == null ){
			v = activity.getLayoutInflater().inflate(R.layout.list_item_file, null);
			LinearLayout rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
			TextView nameText = (TextView) v.findViewById(R.id.nameText);
			TextView dateText = (TextView) v.findViewById(R.id.dateText);
			TextView sizeText = (TextView) v.findViewById(R.id.sizeText);

			ImageView fileIcon = (ImageView) v.findViewById(R.id.fileIcon);

			View listCheck = v.findViewById(R.id.listCheck);

			vh = new FileListViewHolder(rootLayout, nameText, dateText, sizeText, fileIcon, listCheck);
			if ( !PreferenceManager.isThumbnailView() ){
				v.setTag(vh);
			}
		} else {
			vh = (FileListViewHolder) v.getTag();
		}
		
		if (fileList.size() != 0) {
			HandiFile file = fileList.get(position);

			if ( file != null ) {
				if ( imageLoader != null && PreferenceManager.isThumbnailView() ){
					if ( file.getType() == HandiFile.Type.IMAGE ){
						imageLoader.DisplayImage(file.getFullName(),vh.fileIcon, false);
					} else if ( file.getType() == HandiFile.Type.MOVIE ){
						imageLoader.DisplayImage(file.getFullName(),vh.fileIcon, true);
					} else {
						vh.fileIcon.setImageDrawable( ResourceHolder.getDrawableByFileType(activity.getApplicationContext(), file.getType() ));
					}
				} else {
					vh.fileIcon.setImageDrawable( ResourceHolder.getDrawableByFileType(activity.getApplicationContext(), file.getType() ));
				}
				// Search rows put a folder's own full path or a file's parent path in sizeText and
				// never set dateText.
				if ( isSearchResult ){
					if ( file.getType() == HandiFile.Type.FOLDER ){
						vh.sizeText.setText( file.getFullName() );
					} else {
						vh.sizeText.setText( FileUtil.getParentPath( file.getFullName()) );
					}
				} else {
					// The parent entry gets blank details, so text recycled from another row does
					// not stay on it.
					if ( file.getType() == HandiFile.Type.PARENT ){
						vh.dateText.setText( "" );
						vh.sizeText.setText( "" );
					} else {
						// Joins the permission string and the formatted modified time with a
						// spaced vertical bar.
						vh.dateText.setText( file.getPermissionString() + "   |   " + DateUtil.getFormattedTime( file.getModifiedTime() ) );
						// For a folder the size value is shown as a count, for example 3 followed
						// by the items string, while files get a readable size from FileUtil.
						if ( file.getType() == HandiFile.Type.FOLDER ){
							vh.sizeText.setText( file.getSize() + " " + activity.getResources().getString( R.string.items ) );
						} else {
							vh.sizeText.setText( FileUtil.getReadableFileSize( file.getSize()) );
						}
					}
				}
								
				if ( file.isSelected() ){
					vh.rootLayout.setBackgroundResource(R.drawable.rectangle_selected);
					vh.listCheck.setVisibility(View.VISIBLE);
				} else {
					vh.rootLayout.setBackgroundResource(R.drawable.rectangle_select);
					vh.listCheck.setVisibility(View.GONE);
				}
				vh.nameText.setText( file.getName() );
			}			
		}
		return v;
	}
	
	
}
