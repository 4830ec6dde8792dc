/*
 * Shows a translucent, untitled dialog whose progress wheel starts spinning as soon as it is
 * constructed. Touches outside its window pass through to the windows behind it.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.custom.ProgressWheel;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_loading);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		ProgressWheel loadingProgress = (ProgressWheel) findViewById(R.id.loadingProgress);
		loadingProgress.spin();
	}

}
