/*
 * Renames one file within its own directory. The name field starts filled with the current name.
 * On confirm the new name is checked with FileUtil, a destination beside the source is built, and
 * the rename is refused if that path already exists. Otherwise FileUtil.rename runs, and success
 * refreshes the MainActivity list. Only an invalid name keeps the dialog open; every other outcome
 * shows a toast and closes it.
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

public class RenameDialog extends HandiDialog {
	private EditText fileNameEdit;
	
	public RenameDialog(final Context context, final File srcFile) {
		super(context, R.layout.dialog_rename);
		setTitle(context.getString(R.string.renaming_file));
		
		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);
		
		fileNameEdit = (EditText)findViewById(R.id.fileNameEdit);
		fileNameEdit.setText(srcFile.getName());
		// The whole name, extension included, is selected, so the first keystroke replaces all of
		// it.
		fileNameEdit.selectAll();
		fileNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					RenameDialog.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
        });		

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fileNameEdit.getWindowToken(), 0);

				if(FileUtil.isValidFileName(fileNameEdit.getText().toString())) {
					// The parent comes from the source's absolute path, so "/sdcard/a.txt" with
					// typed "b.txt" gives "/sdcard/b.txt".
					File destFile = new File(FileUtil.getParentPath(srcFile.getAbsolutePath()) + "/" + fileNameEdit.getText().toString());
					// Leaving the name unchanged gives the source's own path, which exists, so
					// this branch reports filename_exist and nothing is renamed.
					if(destFile.exists()) {
						Toast.makeText(context, context.getResources().getString(R.string.filename_exist), Toast.LENGTH_SHORT).show();
					} else {
						if(FileUtil.rename(srcFile, destFile)) {
							MainActivity mainActivity = (MainActivity)context;
							mainActivity.refreshLocalFileList();
							
							Toast.makeText(context, context.getResources().getString(R.string.successfully_done), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.rename_failed), Toast.LENGTH_SHORT).show();
						}
					}
					
					// This is reached after the exists, failure and success cases alike.
					RenameDialog.this.dismiss();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.invalid_file_name), Toast.LENGTH_SHORT).show();
				}
			}
        });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenameDialog.this.dismiss();
			}   
        });
	}
}
