package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;

import java.util.List;

import net.ixmezo.apps.filemanager.model.HandiFile;

/**
 * Copies files and folders into destDir. It runs MoveDialog's copy path and leaves the sources in
 * place.
 */
public class CopyDialog extends MoveDialog {

	public CopyDialog(Context context, List<HandiFile> fileList, String destDir) {
		super(context, fileList, destDir, true);
	}
}
