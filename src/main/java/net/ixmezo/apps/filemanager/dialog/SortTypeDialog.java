/*
 * Offers three sort orders and saves the chosen FileComparator code through PreferenceManager,
 * which needs the context as a MainActivity. Each handler follows the same order: save, then
 * notify the SettingListAdapter, then dismiss. The notice therefore comes only after the new code
 * is stored.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.custom.SettingListAdapter;
import net.ixmezo.apps.filemanager.model.FileComparator;

/**
 * Each button stores a comparator code (name, size or date), then notifies the sort row of
 * the settings so it updates.
 */
public class SortTypeDialog extends HandiDialog {
	public SortTypeDialog(final Context context, final SettingListAdapter settingListAdapter) {
		super(context);
		
		setTitle(context.getString(R.string.sort_by));
		
		Button nameButton = addVerticalButton(context, context.getString(R.string.by_name));
		Button sizeButton = addVerticalButton(context, context.getString(R.string.by_size));
		Button dateButton = addVerticalButton(context, context.getString(R.string.by_date));
		
		nameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This cast requires the context to be the MainActivity instance.
				PreferenceManager.setFileComparator((MainActivity)context, FileComparator.COMPARATOR_NAME);
				
	            // Only the sort-by option id is passed, so the notice concerns that one setting.
	            settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_SORT_BY);
	            
	            SortTypeDialog.this.dismiss();
			}
        });
		
		sizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.setFileComparator((MainActivity)context, FileComparator.COMPARATOR_SIZE);
				
	            settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_SORT_BY);
	            
	            SortTypeDialog.this.dismiss();
			}
        });
		
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.setFileComparator((MainActivity)context, FileComparator.COMPARATOR_DATE);
				
	            settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_SORT_BY);
	            
	            SortTypeDialog.this.dismiss();
			}
        });
	}
}
