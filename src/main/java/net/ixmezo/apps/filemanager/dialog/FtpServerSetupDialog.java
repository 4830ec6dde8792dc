/*
 * Lets the user edit the FTP server's port, anonymous flag, username and password. The fields are
 * prefilled from PreferenceManager's stored config. Save builds a fresh FtpServerConfig from the
 * fields, stores it, closes the dialog and confirms with a toast. Cancel closes without storing
 * anything.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.FtpServerConfig;

/**
 * Edits the FTP server port and login, prefilled from the saved FtpServerConfig. FtpService uses
 * it the next time it is created.
 */
public class FtpServerSetupDialog extends HandiDialog {
	private EditText portEdit;
	private CheckBox checkAnonymous;
	private EditText usernameEdit;
	private EditText passwordEdit;

	public FtpServerSetupDialog(final Context context) {
		super(context, R.layout.dialog_ftp_server_setup);
		setTitle(context.getString(R.string.ftp_server_setup));

		portEdit = (EditText) findViewById(R.id.portEdit);
		checkAnonymous = (CheckBox) findViewById(R.id.checkAnonymous);
		usernameEdit = (EditText) findViewById(R.id.usernameEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);

		// Read once when the dialog is built, so each opening shows whatever was last saved.
		FtpServerConfig config = PreferenceManager.getFtpServerConfig();
		portEdit.setText(Integer.toString(config.getPort()));
		checkAnonymous.setChecked(config.isAnonymous());
		usernameEdit.setText(config.getUsername());
		passwordEdit.setText(config.getPassword());

		Button cancelButton = addCancelButton(context);
		Button saveButton = addCustomButton(context, context.getString(R.string.save));

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new object rather than the one read above, so nothing is stored until the port
				// has parsed and every field has been read.
				FtpServerConfig config = new FtpServerConfig();
				try {
					config.setPort(Integer.parseInt(portEdit.getText().toString()));
				} catch (NumberFormatException e) {
					// An empty or too large port is refused, and the dialog stays open.
					Toast.makeText(context, context.getString(R.string.invalid_port), Toast.LENGTH_SHORT).show();
					return;
				}
				// With anonymous checked, the typed username and password are not stored, though
				// the fields keep their text while the dialog is open.
				config.setAnonymous(checkAnonymous.isChecked());
				// An anonymous login is stored as PreferenceManager's default stores it.
				if (checkAnonymous.isChecked()) {
					config.setUsername("anonymous");
					config.setPassword("");
				} else {
					config.setUsername(usernameEdit.getText().toString());
					config.setPassword(passwordEdit.getText().toString());
				}

				// The context must be a MainActivity.
				PreferenceManager.saveFtpServerConfig((MainActivity) context, config);

				FtpServerSetupDialog.this.dismiss();

				// The toast is made on the context, not the dialog, so it still shows after the
				// dismiss above.
				Toast.makeText(context, context.getString(R.string.remote_setting_saved), Toast.LENGTH_SHORT).show();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FtpServerSetupDialog.this.dismiss();
			}
		});
	}
}
