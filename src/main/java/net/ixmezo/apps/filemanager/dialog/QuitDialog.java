/*
 * Confirms quitting the app. On confirm the dialog dismisses itself, then asks MainActivity to
 * clear its data, then finishes the activity, in that order. Cancel only closes the dialog. The
 * context must be the MainActivity, or the casts throw.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.R;

public class QuitDialog extends HandiDialog {
	public QuitDialog(final Context context) {
		super(context, R.layout.dialog_quit);
		setTitle(context.getString(R.string.quit));
		
		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuitDialog.this.dismiss();
				
				((MainActivity)context).clearData();
				((MainActivity)context).finish();
			}
        });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuitDialog.this.dismiss();
			}   
        });
	}
}
