/*
 * Asks whether one file, named in the title, may be overwritten, and reports the answer back to a
 * BlockableDialog through updateContinue(answer, checkbox state). Confirm sends true, while cancel
 * and the back key both send false, so each way of closing reports exactly once. The "always
 * continue" checkbox is read at the moment of the choice, not when the dialog is built.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.PostObject;

public class OverwriteDialog extends HandiDialog {
	/**
	 * This dialog reports its answer to the parent; every close path calls it, so it must be
	 * non-null.
	 */
	private BlockableDialog parentDialog;
	
	public OverwriteDialog(final Context context, BlockableDialog parent, PostObject post) {
		super(context, R.layout.dialog_overwrite);
		setTitle(post.getFileName());
		
		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);
		
		parentDialog = parent;
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkAlwaysContinue = (CheckBox)findViewById(R.id.checkAlwaysContinue);
				
				parentDialog.updateContinue(true, checkAlwaysContinue.isChecked());
				
				OverwriteDialog.this.dismiss();
			}
        });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkAlwaysContinue = (CheckBox)findViewById(R.id.checkAlwaysContinue);

				parentDialog.updateContinue(false, checkAlwaysContinue.isChecked());

				OverwriteDialog.this.dismiss();
			}
        });
	}
	
	@Override
    public void onBackPressed() {
		CheckBox checkAlwaysContinue = (CheckBox)findViewById(R.id.checkAlwaysContinue);
		
		parentDialog.updateContinue(false, checkAlwaysContinue.isChecked());
		
		// The parent is told first, and only then does super close the dialog.
		super.onBackPressed();
	}
}
