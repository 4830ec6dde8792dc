package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.util.FileUtil;

/**
 * Asks before deleting the selected files and folders. Cancel leaves everything as it was.
 */
public class DeleteDialog extends HandiDialog {

	public DeleteDialog(final Context context, final List<HandiFile> fileList) {
		super(context, R.layout.dialog_delete);
		setTitle(context.getString(R.string.delete));

		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean result = true;
				// The first failure stops; items deleted before it stay deleted.
				for (HandiFile file : fileList) {
					File target = new File(file.getFullName());
					if (file.getType() == HandiFile.Type.FOLDER) {
						result = FileUtil.deleteFolder(target);
					} else {
						result = FileUtil.delete(target);
					}
					if (!result) {
						break;
					}
				}

				DeleteDialog.this.dismiss();
				// The context must be a MainActivity. The list is refreshed on both outcomes.
				((MainActivity) context).refreshLocalFileList();

				if (result) {
					Toast.makeText(context, context.getString(R.string.successfully_done), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteDialog.this.dismiss();
			}
		});
	}
}
