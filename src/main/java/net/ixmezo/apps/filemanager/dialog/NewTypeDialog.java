/*
 * Asks whether to create a folder or a file in curPath and hands off to NewDialog with isFolder
 * set to true or false. Each button closes this chooser before showing the next dialog, so only
 * one of the two is on screen at a time.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import net.ixmezo.apps.filemanager.R;

public class NewTypeDialog extends HandiDialog {
	public NewTypeDialog(final Context context, final String curPath) {
		super(context);
		
		setTitle(context.getString(R.string.create));
		
		Button folderButton = addVerticalButton(context, context.getString(R.string.Folder));
		Button fileButton = addVerticalButton(context, context.getString(R.string.File));
		
		folderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewTypeDialog.this.dismiss();
				new NewDialog(context, curPath, true).show();
			}
        });

		fileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewTypeDialog.this.dismiss();
				new NewDialog(context, curPath, false).show();
			}
        });
	}
}
