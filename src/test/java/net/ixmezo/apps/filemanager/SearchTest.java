/*
 * Runs the menu search in MainActivity. The dialog takes a keyword and an exact-match box, and a
 * SearchFragment then takes the main fragment's place, listing matches below the current folder.
 * Back returns to the file list. The tests check the result count, the title, a keyword that is
 * refused, and what tapping a file or folder result does.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.ixmezo.apps.filemanager.dialog.SearchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search from the menu: the results, a refused keyword, and opening a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

	/**
	 * Opens the dialog, types the keyword and ticks exact matching when asked, then confirms. It
	 * checks that the results fragment replaced the list, waits for the dialog to close, and
	 * returns the results' ListView.
	 */
	private ListView search(String keyword, boolean completeMatch) {
		clickMenu(R.id.action_search);
		type(R.id.keywordEdit, keyword);
		if (completeMatch) {
			latestDialog().findViewById(R.id.checkCompleteMatching).performClick();
		}
		clickButton(string(R.string.confirm));
		final Fragment results = activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
		assertTrue(results instanceof SearchFragment);
		waitUntil(() -> !latestDialog().isShowing());
		assertEquals(string(R.string.search) + " - " + keyword, activity.getSupportActionBar().getTitle());
		return (ListView) results.getView().findViewById(R.id.fileListView);
	}

	private String count() {
		return ((TextView) activity.findViewById(R.id.countText)).getText().toString();
	}

	@Test
	public void listsMatchesBelowTheFolderAndRefusesAShortKeyword() throws Exception {
		write(new File(home, "Report.txt"), "r");
		write(new File(home, "Docs/old_report.pdf"), "o");
		write(new File(home, "Docs/notes.txt"), "n");
		new File(home, "Reports").mkdirs();
		launch();

		clickMenu(R.id.action_search);
		// A single letter padded with spaces is refused with a toast, and the search dialog stays
		// open.
		type(R.id.keywordEdit, " r ");
		clickButton(string(R.string.confirm));
		assertEquals(string(R.string.search_keyword_alert), toast());
		assertTrue(latestDialog() instanceof SearchDialog);
		clickButton(string(R.string.cancel));

		// Case is ignored and subfolders are searched: Report.txt, Docs/old_report.pdf and the
		// folder Reports make 3.
		ListView results = search("REPORT", false);
		assertEquals("3", count());
		assertEquals(3, results.getAdapter().getCount());

		// Back leaves the results for the file list before the next search.
		activity.onBackPressed();
		waitForList();
		// With exact matching only Report.txt matches, and case is still ignored.
		search("report.txt", true);
		assertEquals("1", count());
	}

	@Test
	public void folderResultReturnsToTheListThereAndFileResultOpens() throws Exception {
		File notes = write(new File(home, "Docs/notes.txt"), "n");
		launch();

		ListView results = search("notes", false);
		// Position 0 is notes.txt, the only match; a file result starts a view intent typed from
		// its extension.
		results.performItemClick(null, 0, 0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(notes), view.getData());
		assertEquals("text/plain", view.getType());

		activity.onBackPressed();
		waitForList();
		results = search("docs", false);
		// A folder result opens that folder in the file list.
		results.performItemClick(null, 0, 0);
		waitForList();

		assertEquals(new File(home, "Docs").getAbsolutePath(), fileFragment().getCurPath());
		assertEquals("..,notes.txt", names());
		// The title goes back to the storage name.
		assertEquals(string(R.string.sdcard), activity.getSupportActionBar().getTitle());

		// The activity's other way back to the list leaves the back stack at the list alone.
		search("notes", false);
		activity.replaceToLocalFileFragment(null, home.getAbsolutePath());
		waitForList();
		// The back stack still holds a single entry.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(home.getAbsolutePath(), fileFragment().getCurPath());
	}
}
