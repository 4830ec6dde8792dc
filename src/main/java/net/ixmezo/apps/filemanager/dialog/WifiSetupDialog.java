/*
 * Shown when there is no connection. Confirm closes the dialog and opens the system Wi-Fi settings
 * screen through Settings.ACTION_WIFI_SETTINGS, and cancel just closes it. The context must be an
 * Activity, since it is cast to start the settings screen.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import net.ixmezo.apps.filemanager.R;

public class WifiSetupDialog extends HandiDialog {
	public WifiSetupDialog(final Context context) {
		super(context, R.layout.dialog_wifi_setup);
		setTitle(context.getString(R.string.not_connected));
		
		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiSetupDialog.this.dismiss();
				
				((Activity)context).startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
        });

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiSetupDialog.this.dismiss();
			}   
        });
	}
}
