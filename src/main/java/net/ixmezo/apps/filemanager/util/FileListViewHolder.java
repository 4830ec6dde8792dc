/*
 * Holds the views of one list row, with date and size labels beside the name, icon and check
 * views, so an adapter can reuse them without repeated view lookups.
 */
package net.ixmezo.apps.filemanager.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FileListViewHolder {
	
	public LinearLayout rootLayout;
	public TextView nameText;
	public TextView dateText;
	public TextView sizeText;
	public ImageView fileIcon;
	public View listCheck;
	
	public FileListViewHolder(LinearLayout layout, TextView text, TextView date, TextView size, ImageView icon, View check) {

		rootLayout = layout;
		nameText = text;
		dateText = date;
		sizeText = size;
		fileIcon = icon;
		listCheck = check;
	}

}
