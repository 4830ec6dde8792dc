/*
 * Edits the stored home folder. The text field starts with the saved value and Default fills in
 * the external storage root. Confirm saves the path only when FileUtil.isExistFolder accepts it,
 * then tells the settings list to refresh its home-folder row. Cancel closes without saving. The
 * context must be a MainActivity, because saving casts it.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.custom.SettingListAdapter;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class HomeFolderDialog extends HandiDialog {

	private EditText homeFolderEdit;
	
	public HomeFolderDialog(final Context context, final SettingListAdapter settingListAdapter) {
		super(context, R.layout.dialog_home_folder);
		setTitle(context.getString(R.string.set_home_folder));
		
		// Buttons appear left to right in the order they are added: Cancel, Default, Confirm.
		Button cancelButton = addCancelButton(context);
		Button defaultButton = (Button) addCustomButton(context, 
				context.getResources().getString(R.string.default_text));
		Button confirmButton = addConfirmButton(context);
		
		homeFolderEdit = (EditText) findViewById(R.id.homeFolderEdit);
		homeFolderEdit.setText(PreferenceManager.getHomeFolder());
		// Selecting all the text lets the first keystroke replace the old path.
		homeFolderEdit.selectAll();
		// Show the soft keyboard once the field gets focus
		homeFolderEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before validation, so it goes away whether the dialog
				// closes or stays open with an error toast.
				InputMethodManager inputManager = (InputMethodManager)context.
						getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(homeFolderEdit.getWindowToken(), 0);
		
				String homeFolder = homeFolderEdit.getText().toString();
				
				// If the check fails, the dialog stays open with a toast and nothing is saved.
				if (FileUtil.isExistFolder(homeFolder)) {
					PreferenceManager.setHomeFolder((MainActivity) context, homeFolder);
					settingListAdapter.notifyOptionChange(SettingListAdapter.SETTING_ID_HOME_FOLDER);
					dismiss();
				} else {
					Toast.makeText(context, 
							context.getResources().getString(R.string.not_exist_location), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// This only fills in the field; the value is saved only if Confirm is pressed
				// afterwards.
				EditText homeFolderEdit = ((EditText) findViewById(R.id.homeFolderEdit));
				homeFolderEdit.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
				homeFolderEdit.selectAll();
			}
		});
		
		// Closes the dialog and leaves the stored home folder unchanged.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

}
