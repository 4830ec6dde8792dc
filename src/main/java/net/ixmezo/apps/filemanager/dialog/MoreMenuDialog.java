/*
 * Pops up a small menu of actions for the current selection. Rename is shown only when exactly one
 * item is selected and opens a RenameDialog for that item in curDir. Compress opens a
 * ZipNameDialog for the whole selection. The menu closes after Compress or after a touch outside
 * its root layout.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;

public class MoreMenuDialog extends Dialog {
	private LinearLayout rootView;
	
	public MoreMenuDialog(final Context context, final String curDir, final List<HandiFile> selectedFileList) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_more_menu);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = R.style.MoreMenuDialogAnimation;		
		// Dim level to 0 for no dimming, 1 for full dimming
		params.dimAmount = 0;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		// Not touch-modal, so touches outside the window reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		setCancelable(true); 
		setCanceledOnTouchOutside(true); 
		
		rootView = (LinearLayout) findViewById(R.id.rootView);
		LinearLayout renameButton = (LinearLayout) findViewById(R.id.renameButton);
		LinearLayout compressButton = (LinearLayout) findViewById(R.id.compressButton);
		
		if (selectedFileList.size() != 1) { 
			renameButton.setVisibility(View.GONE);
		} else {
			renameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The list is read at click time, so these checks use its current size rather
					// than its size when the menu was built.
					if (selectedFileList.size() == 0) {
						Toast.makeText(context, 
								context.getResources().getString(R.string.file_not_selected), 
								Toast.LENGTH_SHORT).show();
					} else if (selectedFileList.size() <= 1) {
						// The path is rebuilt from curDir and the item's name, not from the item's
						// own full path.
						File srcFile = new File(curDir + "/" + selectedFileList.get(0).getName());
						new RenameDialog(context, srcFile).show();
					}
				}
			});
		}
		
		compressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both branches dismiss the menu; the non-empty branch opens the ZipNameDialog
				// first.
				if (selectedFileList.size() == 0) {
					Toast.makeText(context, 
							context.getResources().getString(R.string.file_not_selected), 
							Toast.LENGTH_SHORT).show();
					dismiss();
				} else {
					new ZipNameDialog(context, selectedFileList, curDir).show();
					dismiss();
				}
			}
		});
	}
	
	// This method makes dialog dismiss when touch outside of the dialog.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchOutside = false;
		Rect dialogBounds = new Rect();
		// getHitRect gives rootView's bounds in its parent's coordinates, which are compared with
		// the event position. The method returns true only when the touch was outside and was
		// consumed by dismissing.
		rootView.getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			dismiss();
			touchOutside = true;
		}
		return touchOutside;
	}
}
