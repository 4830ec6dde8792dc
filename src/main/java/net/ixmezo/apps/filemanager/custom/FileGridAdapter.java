/*
 * Fills grid cells for the shared HandiFile list: each cell shows an icon, a name limited to two
 * lines, and a selected or unselected background with a check mark. When thumbnails are on and a
 * loader exists, images and movies get their icons from ImageLoader; every other case takes the
 * type's drawable from ResourceHolder.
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
import net.ixmezo.apps.filemanager.util.FileGridViewHolder;
import net.ixmezo.apps.filemanager.util.ResourceHolder;

public class FileGridAdapter extends CancelableAdapter {
	public FileGridAdapter(Activity activity, List<HandiFile> fileList, boolean useImageLoader ) {
		super(activity, fileList, useImageLoader);	
	}	
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		FileGridViewHolder vh;		
				
		// A view is reused only if it carries a holder; in thumbnail mode no tag is ever set, so
		// every call there inflates a fresh cell.
		if (v == null || v.getTag() == null){
			v = activity.getLayoutInflater().inflate(R.layout.grid_item_file, null); 
			LinearLayout rootLayout = (LinearLayout)v.findViewById(R.id.rootLayout);
			TextView nameText = (TextView)v.findViewById(R.id.nameText);
			nameText.setMaxLines(2);
			
			ImageView fileIcon = (ImageView)v.findViewById(R.id.fileIcon);
			View listCheck = v.findViewById(R.id.listCheck);
			
			vh = new FileGridViewHolder(rootLayout, nameText, fileIcon, listCheck);			
			if ( !PreferenceManager.isThumbnailView() ){
				v.setTag(vh);
			}
		} else {
			vh = (FileGridViewHolder)v.getTag();			
		}			
				
		// An empty list leaves the cell as inflated or recycled, and so does a null entry, with no
		// text or icon set.
		if ( fileList.size() != 0 ) {
			HandiFile file = fileList.get( position );		
			
			if ( file != null ) {				
				if ( imageLoader != null && PreferenceManager.isThumbnailView() ){					
					// Images and movies go to the same loader call and differ only in its third
					// argument.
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
