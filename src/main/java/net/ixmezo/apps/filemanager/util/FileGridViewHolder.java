/*
 * Holds the root layout, name label, icon and check view of one grid cell, so an adapter can reuse
 * them without looking the views up again.
 */
package net.ixmezo.apps.filemanager.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FileGridViewHolder {

	public LinearLayout rootLayout;
	public TextView nameText;
	public ImageView fileIcon;
	public View listCheck;

	public FileGridViewHolder(LinearLayout layout, TextView text, ImageView icon, View check) {

		rootLayout = layout;
		nameText = text;
		fileIcon = icon;
		listCheck = check;
	}
}
