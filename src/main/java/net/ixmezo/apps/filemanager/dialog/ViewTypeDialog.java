/*
 * Switches the file display between grid and list through PreferenceManager.setViewType, then
 * notifies the view-type setting in the passed adapter. Unlike the sort dialog, each handler
 * dismisses first and saves afterwards. The context must be the MainActivity for the cast in
 * PreferenceManager's call.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.custom.SettingListAdapter;

/**
 * Grid stores true and list stores false as the view type, then the view type row of the settings
 * is notified.
 */
public class ViewTypeDialog extends HandiDialog {
	public ViewTypeDialog(final Context context, final SettingListAdapter settingListAdapter) {
		super(context);
		
		setTitle(context.getString(R.string.view_type));
		
		Button gridButton = addVerticalButton(context, context.getString(R.string.grid));
		Button listButton = addVerticalButton(context, context.getString(R.string.list));
		
		gridButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewTypeDialog.this.dismiss();

				// True means grid and false means list; the list button below stores false.
				PreferenceManager.setViewType((MainActivity)context, true);
	            
	            settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_VIEW_TYPE);
			}
        });
		
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewTypeDialog.this.dismiss();

				PreferenceManager.setViewType((MainActivity)context, false);
	            
	            settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_VIEW_TYPE);
			}   
        });
	}
}
