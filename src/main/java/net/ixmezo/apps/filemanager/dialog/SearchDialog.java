/*
 * Shows the directory to be searched and takes a keyword plus a complete-match option. On confirm
 * it hands all three to MainActivity.startSearching and closes. A keyword under two characters
 * after trimming keeps the dialog open with an alert.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.R;

public class SearchDialog extends HandiDialog {
	private EditText keywordEdit;
	
	public SearchDialog(final Context context, final String curPath) {
		super(context, R.layout.dialog_search);
		setTitle(context.getResources().getString(R.string.file_search));
		
		TextView searchPathText = (TextView)findViewById(R.id.searchPathText);
		searchPathText.setText(curPath);
		
		keywordEdit = (EditText)findViewById(R.id.keywordEdit);
		keywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					SearchDialog.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
        });

		Button cancelButton = addCancelButton(context);
		Button confirmButton = addConfirmButton(context);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is read at click time, so its state when confirm is pressed is what
				// gets used.
				CheckBox checkCompleteMatching = (CheckBox)findViewById(R.id.checkCompleteMatching);

				System.out.println(keywordEdit.toString().trim().length());
				// The length is measured after trimming, so "  a " counts as 1 and is refused,
				// while "ab" passes.
				if (keywordEdit.getText().toString().trim().length() < 2) {
					Toast.makeText(context, context.getResources().getString(R.string.search_keyword_alert), Toast.LENGTH_SHORT).show();
				} else {
					// The search receives the raw field text, not the trimmed one, so surrounding
					// spaces reach startSearching.
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
					
					((MainActivity)context).startSearching(curPath, keywordEdit.getText().toString(), checkCompleteMatching.isChecked());
	
					SearchDialog.this.dismiss();
				}
			}
        });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchDialog.this.dismiss();
			}   
        });
	}
}
