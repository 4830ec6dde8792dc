/*
 * Builds one dialog for both adding and editing a bookmark. The isModeEdit flag picks the
 * prefilled name, whether a Delete button exists, and whether the confirm button reads Save or is
 * the standard confirm button. Each click that changes something writes the bookmark through
 * PreferenceManager and then calls bookmarkChanged. That rebuilds the drawer menu, redraws the
 * activity's path bar and closes the dialog, in that order.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.custom.MenuListAdapter;
import net.ixmezo.apps.filemanager.model.Bookmark;

/**
 * Adds targetPath as a bookmark under a name, or, in edit mode, renames or removes the bookmark
 * bookmarkId. Every change rebuilds the drawer and redraws the bookmark star.
 */
public class BookmarkDialog extends HandiDialog {
	private EditText bookmarkNameEdit;
	private MainActivity activity;
	private MenuListAdapter menuListAdapter;

	public BookmarkDialog(final MainActivity activity, final String targetPath, MenuListAdapter menuListAdapter,
			final boolean isModeEdit, final int bookmarkId, String name) {
		super(activity, R.layout.dialog_bookmark);
		setTitle(activity.getString(R.string.bookmark));

		this.activity = activity;
		this.menuListAdapter = menuListAdapter;

		bookmarkNameEdit = (EditText) findViewById(R.id.bookmarkNameEdit);
		// A new bookmark suggests the folder's own name.
		bookmarkNameEdit.setText(isModeEdit ? name : new File(targetPath).getName());
		// Selecting the whole prefilled name lets the first keystroke replace it.
		bookmarkNameEdit.selectAll();

		Button cancelButton = addCancelButton(activity);
		if (isModeEdit) {
			Button deleteButton = addCustomButton(activity, activity.getString(R.string.delete));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceManager.removeBookmark(activity, bookmarkId);
					bookmarkChanged();
				}
			});
		}
		Button confirmButton = isModeEdit ? addCustomButton(activity, activity.getString(R.string.save))
				: addConfirmButton(activity);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a name of only spaces counts as empty: a toast shows and the dialog
				// stays open.
				String bookmarkName = bookmarkNameEdit.getText().toString().trim();
				if (bookmarkName.length() == 0) {
					Toast.makeText(activity, activity.getString(R.string.empty_bookmark_name), Toast.LENGTH_SHORT).show();
					return;
				}

				// Both modes keep targetPath unchanged. Only the id source differs: an edit reuses
				// bookmarkId, and a new bookmark takes the next id from PreferenceManager.
				Bookmark bookmark = new Bookmark();
				bookmark.setName(bookmarkName);
				bookmark.setPath(targetPath);
				if (isModeEdit) {
					bookmark.setId(bookmarkId);
					PreferenceManager.modifyBookmark(activity, bookmark);
				} else {
					bookmark.setId(PreferenceManager.getNextBookmarkId(activity));
					PreferenceManager.addBookmark(activity, bookmark);
				}
				bookmarkChanged();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookmarkDialog.this.dismiss();
			}
		});
	}

	/**
	 * initMenu must rebuild the rows before notifyDataSetChanged, or the list would redraw the old
	 * rows. The dialog closes only after the activity's path bar has been reset.
	 */
	private void bookmarkChanged() {
		menuListAdapter.initMenu();
		menuListAdapter.notifyDataSetChanged();
		activity.resetLocalPathContainer();
		dismiss();
	}
}
