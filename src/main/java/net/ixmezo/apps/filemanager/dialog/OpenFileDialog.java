/*
 * Lets the user choose how to open a file by picking one of four buttons: text, image, audio or
 * video. Each button passes the file to FileOpener with a fixed MIME type. The type comes from the
 * button pressed, not from the file's name or content, so the same file can be offered to any of
 * the four kinds of viewer. Every button dismisses the dialog before opening the file.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.util.FileOpener;

public class OpenFileDialog extends HandiDialog {
	public OpenFileDialog(final Context context, final File file) {
		super(context);
		setTitle(context.getString(R.string.open_file));
		
		Button textButton = addVerticalButton(context, context.getString(R.string.text));
		Button imageButton = addVerticalButton(context, context.getString(R.string.image));
		Button audioButton = addVerticalButton(context, context.getString(R.string.audio));
		Button videoButton = addVerticalButton(context, context.getString(R.string.video));
		
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenFileDialog.this.dismiss();
				
				try {
					FileOpener.openFileByType(context, file, "text/plain");
				} catch (IOException e) {
					// An IOException is only printed to standard error. The dialog is already gone
					// and the user sees no message.
					e.printStackTrace();
				}
			}
        });
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenFileDialog.this.dismiss();
				
				try {
					FileOpener.openFileByType(context, file, "image/*");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        });
		
		audioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenFileDialog.this.dismiss();
				
				try {
					FileOpener.openFileByType(context, file, "audio/*");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        });
		
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenFileDialog.this.dismiss();
				
				try {
					FileOpener.openFileByType(context, file, "video/*");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        });
	}
}
