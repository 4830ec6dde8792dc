/*
 * Checks MainActivity's browsing against the temporary home folder that AppTestBase prepares. It
 * covers what the first launch shows and writes into PreferenceManager, and moving between folders
 * by taps, breadcrumbs and the back key. It also covers the two-press quit, how a file is opened
 * by its type, handing a file back to a GET_CONTENT caller, and clearing the saved path on quit.
 * Each test writes its files, calls launch, drives the UI, then asserts on fileFragment, the
 * listed names or the intents Robolectric recorded.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.ixmezo.apps.filemanager.dialog.OpenFileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launch, browse, open a file, pick a file and quit, each from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

	/**
	 * Rebuilds the shown path from the breadcrumb views, starting after the first child of
	 * pathContainer. Each later crumb adds "/" plus its pathText, so at home/A/B the result reads
	 * as home's absolute path followed by /A/B.
	 */
	private String crumbs() {
		LinearLayout pathContainer = (LinearLayout) activity.findViewById(R.id.pathContainer);
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < pathContainer.getChildCount(); i++) {
			text.append("/").append(((TextView) pathContainer.getChildAt(i).findViewById(R.id.pathText)).getText());
		}
		return text.toString();
	}

	@Test
	public void launchShowsHomeFolderWithDefaultsWritten() throws Exception {
		write(new File(home, "b.txt"), "b");
		new File(home, "Docs").mkdirs();

		launch();

		assertEquals(home.getAbsolutePath(), fileFragment().getCurPath());
		// The ".." entry is listed even at home, ahead of the folder and file.
		assertEquals("..,Docs,b.txt", names());
		// The grid view is the file list's default layout.
		assertEquals(R.id.fileGridView, fileView().getId());
		assertEquals(home.getAbsolutePath(), crumbs());
		// The home folder is the default Home bookmark, so the star shows it as added.
		assertEquals(R.drawable.favorite_added,
				shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.bookmarkButton)).getDrawable()).getCreatedFromResId());
		assertEquals(string(R.string.home), PreferenceManager.getBookmarkList().get(0).getName());
		assertEquals(home.getAbsolutePath(), PreferenceManager.getBookmarkList().get(0).getPath());
		// Defaults written on first launch: FTP on port 1129 with anonymous login on, and the web
		// server on 8080 serving the home folder.
		assertEquals(1129, PreferenceManager.getFtpServerConfig().getPort());
		assertTrue(PreferenceManager.getFtpServerConfig().isAnonymous());
		assertEquals(8080, PreferenceManager.getWebServerConfig().getPort());
		assertEquals(home.getAbsolutePath(), PreferenceManager.getWebServerConfig().getHomeFolder());
	}

	@Test
	public void foldersParentCrumbsAndBackKey() throws Exception {
		write(new File(home, "A/B/c.txt"), "c");
		launch();

		openFolder("A");
		openFolder("B");
		assertEquals("..,c.txt", names());
		assertEquals(home.getAbsolutePath() + "/A/B", crumbs());

		openFolder("..");
		assertEquals(new File(home, "A").getAbsolutePath(), fileFragment().getCurPath());

		// The crumb of the home folder jumps back there.
		LinearLayout pathContainer = (LinearLayout) activity.findViewById(R.id.pathContainer);
		// At A the last crumb is A itself, so the one before it is the home crumb.
		pathContainer.getChildAt(pathContainer.getChildCount() - 2).performClick();
		waitForList();
		assertEquals(home.getAbsolutePath(), fileFragment().getCurPath());

		// Back walks the history: home <- A <- A/B <- A.
		activity.onBackPressed();
		waitForList();
		assertEquals(new File(home, "A").getAbsolutePath(), fileFragment().getCurPath());
		// Back goes to the folder visited before the current one, not to its parent, so the second
		// press reaches A/B.
		activity.onBackPressed();
		waitForList();
		assertEquals(new File(home, "A/B").getAbsolutePath(), fileFragment().getCurPath());
	}

	@Test
	public void backTwiceOnEmptyHistoryQuits() {
		launch();

		// With no history, the first press only warns and keeps the activity open; the second
		// press finishes it.
		activity.onBackPressed();
		assertEquals(string(R.string.quit_message), toast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void knownFileOpensWithItsTypeAndUnknownAsksHow() throws Exception {
		File pdf = write(new File(home, "report.pdf"), "pdf");
		File data = write(new File(home, "data.xyz"), "xyz");
		launch();

		tap("report.pdf");
		// Robolectric records started activities instead of running them, so the next recorded one
		// is the view intent for the tapped file.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pdf), view.getData());
		// The MIME type comes from the .pdf extension.
		assertEquals("application/pdf", view.getType());

		tap("data.xyz");
		assertTrue(latestDialog() instanceof OpenFileDialog);
		clickButton(string(R.string.video));
		view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(data), view.getData());
		assertEquals("video/*", view.getType());

		// With no app that views PDF, the known type is asked about as well.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("report.pdf");
		assertTrue(latestDialog() instanceof OpenFileDialog && latestDialog().isShowing());
	}

	@Test
	public void getContentReturnsTheTappedFile() throws Exception {
		File photo = write(new File(home, "Pics/photo.jpg"), "jpg");
		// A GET_CONTENT start puts the activity in picking mode, with the action bar hidden.
		launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));

		assertFalse(activity.getSupportActionBar().isShowing());
		openFolder("Pics");
		tap("photo.jpg");

		// In picking mode, tapping a file finishes the activity with RESULT_OK and the file's URI
		// as the result data.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(photo), shadowOf(activity).getResultIntent().getData());
	}

	@Test
	public void quitClearsTheSavedPathAndFinishes() {
		launch();
		// Pausing stores the current folder as the temporary path in PreferenceManager.
		controller.pause().resume();
		assertEquals(home.getAbsolutePath(), PreferenceManager.getTempCurPath());

		clickDrawer(string(R.string.quit), false);
		clickButton(string(R.string.confirm));
		// The pause that follows the confirmed quit leaves the temporary path null instead of
		// storing the folder again.
		controller.pause();

		assertTrue(activity.isFinishing());
		assertNull(PreferenceManager.getTempCurPath());
	}
}
