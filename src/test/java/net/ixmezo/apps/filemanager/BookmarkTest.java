/*
 * Drives MainActivity through the AppTestBase helpers to check bookmarks from end to end. The
 * bookmark button names the current folder in a dialog and adds it, the drawer entry opens that
 * folder, and a long press on the entry renames or deletes it. Each step is checked against two
 * things: the drawable on the button and PreferenceManager's stored bookmark list.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;

import net.ixmezo.apps.filemanager.dialog.BookmarkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bookmarks: the star adds one, the drawer opens it, a long press edits or removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends AppTestBase {

	/**
	 * Reads, through Robolectric's shadow, which resource the bookmark button's drawable came
	 * from. This tells R.drawable.favorite (folder not bookmarked) apart from favorite_added
	 * (folder bookmarked).
	 */
	private int star() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.bookmarkButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starAddsTheFolderAndTheDrawerOpensIt() throws Exception {
		new File(home, "Music/Rock").mkdirs();
		launch();

		// At launch the shown folder is home, which is already bookmarked, so the button only
		// shows a toast and opens no dialog.
		clickView(R.id.bookmarkButton);
		assertEquals(string(R.string.exist_bookmark), toast());

		openFolder("Music");
		assertEquals(R.drawable.favorite, star());
		clickView(R.id.bookmarkButton);
		assertTrue(latestDialog() instanceof BookmarkDialog);
		assertEquals("Music", ((EditText) latestDialog().findViewById(R.id.bookmarkNameEdit)).getText().toString());
		// A name made only of spaces is refused with a toast, and the dialog stays open for the
		// second try.
		type(R.id.bookmarkNameEdit, "  ");
		clickButton(string(R.string.confirm));
		assertEquals(string(R.string.empty_bookmark_name), toast());
		type(R.id.bookmarkNameEdit, "Songs");
		clickButton(string(R.string.confirm));

		assertEquals(R.drawable.favorite_added, star());
		// Two entries: the default home bookmark plus Songs.
		assertEquals(2, PreferenceManager.getBookmarkList().size());

		openFolder("Rock");
		// The drawer entry is opened from inside Music/Rock, so landing on Music shows that the
		// entry navigates to its stored folder.
		clickDrawer("Songs", false);
		waitForList();
		assertEquals(new File(home, "Music").getAbsolutePath(), fileFragment().getCurPath());
	}

	@Test
	public void longPressRenamesOrRemovesABookmark() throws Exception {
		new File(home, "Music").mkdirs();
		launch();
		openFolder("Music");
		clickView(R.id.bookmarkButton);
		clickButton(string(R.string.confirm));

		// With true, clickDrawer long-presses the entry, which opens the edit dialog filled with
		// the stored name.
		clickDrawer("Music", true);
		assertEquals("Music", ((EditText) latestDialog().findViewById(R.id.bookmarkNameEdit)).getText().toString());
		type(R.id.bookmarkNameEdit, "Tunes");
		clickButton(string(R.string.save));

		// The bookmarks are stored: a new start lists them again.
		restart();
		openFolder("Music");
		assertEquals(R.drawable.favorite_added, star());

		clickDrawer("Tunes", true);
		clickButton(string(R.string.delete));
		// Only the home bookmark is left, so the star on Music goes back to the not-added
		// drawable.
		assertEquals(1, PreferenceManager.getBookmarkList().size());
		assertEquals(R.drawable.favorite, star());
	}
}
