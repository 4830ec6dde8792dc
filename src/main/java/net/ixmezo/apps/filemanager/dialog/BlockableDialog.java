package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;

/**
 * Base of the dialogs whose background task stops to ask OverwriteDialog. The task polls
 * isContinue while the user decides; updateContinue, called on the UI thread, hands it the answer.
 */
public class BlockableDialog extends HandiDialog {

	// Written on the UI thread and read by the background task, hence volatile.
	protected volatile boolean isAlwaysContinue = false;
	protected volatile boolean isContinue = false;
	protected volatile boolean continueResult = false;

	public BlockableDialog(Context context, int resId) {
		super(context, resId);
	}

	/**
	 * isContinue is set last, because it releases the waiting task, which then reads the other two.
	 */
	public void updateContinue(boolean isContinue, boolean isAlwaysContinue) {
		this.continueResult = isContinue;
		this.isAlwaysContinue = isAlwaysContinue;
		this.isContinue = true;
	}
}
