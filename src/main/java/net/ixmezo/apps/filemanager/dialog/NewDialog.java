/*
 * Collects a name and creates either an empty folder or an empty file inside curPath, as chosen by
 * the isFolder flag. The flag picks the title and hint when the dialog is built, and on confirm it
 * picks between FileUtil.mkdir and FileUtil.touch. A successful creation refreshes the
 * MainActivity file list. A name that FileUtil rejects keeps the dialog open with a toast. Any
 * attempt that gets past the check closes the dialog, whether it worked or not.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class NewDialog extends HandiDialog {
	private EditText fileNameEdit = (EditText)findViewById(R.id.fileNameEdit);
	
	public NewDialog(final Context context, final String curPath, final boolean isFolder) {
		super(context, R.layout.dialog_new);
		
		if (isFolder) {
			setTitle(context.getString(R.string.create_new_folder));
			fileNameEdit.setHint(context.getString(R.string.ask_new_folder_name));
		} else {
			setTitle(context.getString(R.string.create_new_file));
			fileNameEdit.setHint(context.getString(R.string.ask_new_file_name));
		}

		fileNameEdit = (EditText)findViewById(R.id.fileNameEdit);
		// The window's soft-input mode is set to always visible whenever the name field gains
		// focus, so the keyboard shows up for typing.
		fileNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					NewDialog.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
        });
		
		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before validation, so it is also gone when an
				// invalid-name toast appears.
				imm.hideSoftInputFromWindow(fileNameEdit.getWindowToken(), 0);

				if(FileUtil.isValidFileName(fileNameEdit.getText().toString())) {
					// The path is built by joining strings, so curPath "/sdcard" and name
					// "notes.txt" give "/sdcard/notes.txt". The text is read again from the field,
					// and it matches what was just validated.
					File destFile = new File(curPath + "/" + fileNameEdit.getText().toString());
					boolean result = false;
					if (isFolder) {
						result = FileUtil.mkdir(destFile);
					} else {
						result = FileUtil.touch(destFile);
					}
					if (result) {
						// The context must be the MainActivity instance; any other Context makes
						// this cast throw ClassCastException.
						MainActivity mainActivity = (MainActivity)context;
						mainActivity.refreshLocalFileList();
						
						Toast.makeText(context, context.getResources().getString(R.string.created_successfully), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.creation_failed), Toast.LENGTH_SHORT).show();
					}
					
					// This runs after both success and failure, so only an invalid name leaves the
					// dialog on screen.
					NewDialog.this.dismiss();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.invalid_file_name), Toast.LENGTH_SHORT).show();
				}
			}
        });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewDialog.this.dismiss();
			}   
        });
	}
}
