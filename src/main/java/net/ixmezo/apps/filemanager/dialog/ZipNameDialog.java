/*
 * Asks for the archive name before compressing the given files into the current folder. A default
 * name is proposed; the confirm handler checks the name with FileUtil and rejects one that already
 * exists there, and only then opens ZipDialog with the full target path and dismisses itself.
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
import java.util.List;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class ZipNameDialog extends HandiDialog {
    private EditText fileNameEdit;

    public ZipNameDialog(final Context context, final List<HandiFile> fileList, final String curPath) {
        super(context, R.layout.dialog_zip);
        this.setTitle(context.getString(R.string.compress_to));

        Button cancelButton = addCancelButton(context);
        Button confirmButton = addConfirmButton(context);

        fileNameEdit = ((EditText) this.findViewById(R.id.fileNameEdit));
        // A single folder proposes its own name plus .zip; a single file leaves the field as the
        // layout sets it, and several items get a fixed placeholder name.
        if(fileList.size() == 1){
            HandiFile file = fileList.get(0);
            if ( file.getType() == HandiFile.Type.FOLDER)
                fileNameEdit.setText(file.getName() + ".zip");
        }else {
            fileNameEdit.setText("fileName.zip");
        }
        // Selecting all lets the first keystroke replace the proposed name.
        fileNameEdit.selectAll();
        fileNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Keeps the soft keyboard shown whenever the name field gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before any outcome, so it is also gone when a toast
                // reports an invalid or taken name and this dialog stays open.
                imm.hideSoftInputFromWindow(fileNameEdit.getWindowToken(), 0);

                if (!FileUtil.isValidFileName(fileNameEdit.getText().toString())) {
                    Toast.makeText(context, context.getString(R.string.invalid_file_name), Toast.LENGTH_SHORT).show();
                } else {
                    // curPath becomes the archive's parent folder, which ZipDialog uses as the
                    // base for cutting entry names from the selected items' paths.
                    String fileName = curPath + "/" + fileNameEdit.getText().toString();

                    if ((new File(fileName)).exists()) {
                        Toast.makeText(context, context.getString(R.string.filename_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        new ZipDialog(context, fileList, fileName).show();
                        dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZipNameDialog.this.dismiss();
            }
        });

    }
}
