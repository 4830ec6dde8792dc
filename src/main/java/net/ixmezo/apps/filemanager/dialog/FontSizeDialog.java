/*
 * Offers four font sizes as vertical buttons, added in order from small to extra large by one
 * helper. A click saves that button's scale through PreferenceManager, asks the settings adapter
 * to refresh its font size row, and then closes the dialog.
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
 * Each button stores one of PreferenceManager's font scales, then notifies the font size row.
 */
public class FontSizeDialog extends HandiDialog {

	public FontSizeDialog(final Context context, final SettingListAdapter settingListAdapter) {
		super(context);

		setTitle(context.getString(R.string.font_size));

		addFontSizeButton(context, settingListAdapter, R.string.small, PreferenceManager.FONT_SMALL_SCALE);
		addFontSizeButton(context, settingListAdapter, R.string.medium, PreferenceManager.FONT_MEDIUM_SCALE);
		addFontSizeButton(context, settingListAdapter, R.string.large, PreferenceManager.FONT_LARGE_SCALE);
		addFontSizeButton(context, settingListAdapter, R.string.xlarge, PreferenceManager.FONT_XLARGE_SCALE);
	}

	/**
	 * Each listener captures its own fontScale, so every button stores the value it was built
	 * with, not the one from the last call.
	 */
	private void addFontSizeButton(final Context context, final SettingListAdapter settingListAdapter,
			int textId, final float fontScale) {
		Button button = addVerticalButton(context, context.getString(textId));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be a MainActivity for this cast.
				PreferenceManager.setFontSize((MainActivity) context, fontScale);

				// The refresh happens after the scale is saved, so the row shows the new size
				// rather than the old one.
				settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_FONT_SIZE);

				FontSizeDialog.this.dismiss();
			}
		});
	}
}
