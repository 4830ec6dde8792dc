/*
 * Edits the web server's port and home folder. Both fields are prefilled from the stored
 * WebServerConfig. Save checks that the folder exists, then parses the port, builds a new config,
 * stores it through PreferenceManager and closes. A failed check shows a toast and leaves the
 * dialog open with the entered text kept.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.WebServerConfig;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class WebServerSetupDialog extends HandiDialog {
	private EditText portEdit;
	private EditText homeFolderEdit;

	public WebServerSetupDialog(final Context context) {
		super(context, R.layout.dialog_web_server_setup);
		setTitle(context.getString(R.string.web_server_setup));

		portEdit = (EditText)findViewById(R.id.portEdit);
		homeFolderEdit = (EditText)findViewById(R.id.homeFolderEdit);

		// The stored config is read without a context, while saving needs the MainActivity.
		WebServerConfig config = PreferenceManager.getWebServerConfig();
		portEdit.setText(Integer.toString(config.getPort()));
		homeFolderEdit.setText(config.getHomeFolder());

		Button cancelButton = addCancelButton(context);
		Button saveButton = addCustomButton(context, context.getString(R.string.save));

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String homeFolder = homeFolderEdit.getText().toString();
				// The folder is checked before the port, so with both wrong only
				// not_exist_location is shown. With an existing folder and port "abc", parseInt
				// throws and invalid_port is shown.
				if(FileUtil.isExistFolder(homeFolder)) {
					// A fresh config is filled and saved, not the one loaded when the dialog
					// opened.
					WebServerConfig config = new WebServerConfig();
					try {
						config.setPort(Integer.parseInt(portEdit.getText().toString()));
					} catch (NumberFormatException e) {
						// An empty or too large port is refused, and the dialog stays open.
						Toast.makeText(context, context.getString(R.string.invalid_port), Toast.LENGTH_SHORT).show();
						return;
					}
					config.setHomeFolder(homeFolder);

					PreferenceManager.saveWebServerConfig((MainActivity)context, config);
					
					// The dialog closes only after the save call has returned.
					WebServerSetupDialog.this.dismiss();
					
					Toast.makeText(context, context.getString(R.string.remote_setting_saved), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.not_exist_location), Toast.LENGTH_SHORT).show();
				}				
			}
        });

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebServerSetupDialog.this.dismiss();
			}   
        });
	}
}
