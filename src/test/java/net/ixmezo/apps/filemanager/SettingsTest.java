/*
 * Robolectric tests drive the settings screen opened from the drawer and check that each change
 * shows both in its row and in the file list. Each setting row is found in the setting list by its
 * title text and rebuilt through the adapter, so the test reads the current option text or check
 * box after a click. Each test first writes files into home, then launches, so the file list and
 * thumbnails have something to show. Helpers such as launch, idle, clickButton, type and names are
 * inherited from AppTestBase.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings from the drawer, and the thumbnails they switch on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	private ListView settingList() {
		return (ListView) activity.findViewById(R.id.settingListView);
	}

	private int position(int titleId) {
		return menuPosition(settingList(), string(titleId));
	}

	/** The row with this title, as the list draws it. */
	private View row(int titleId) {
		// A null convertView makes the adapter build a fresh row on every call, so the result
		// reflects the settings as they are now and does not depend on which children are laid
		// out.
		return settingList().getAdapter().getView(position(titleId), null, settingList());
	}

	private void clickRow(int titleId) {
		row(titleId).performClick();
		idle();
	}

	private String option(int titleId) {
		return ((TextView) row(titleId).findViewById(R.id.optionText)).getText().toString();
	}

	/**
	 * Back leaves the settings screen, and the test waits for the file list before reading it.
	 */
	private void backToFiles() {
		activity.onBackPressed();
		waitForList();
	}

	@Test
	public void eachChangeShowsInItsRowAndInTheFileList() throws Exception {
		// The sizes are 1 and 10 bytes, while by name a.txt would come first, so z.txt leading the
		// list shows that the by-size order took effect.
		write(new File(home, "a.txt"), "0");
		write(new File(home, "z.txt"), "0123456789");
		launch();
		clickDrawer(string(R.string.settings), false);
		assertEquals(string(R.string.settings), activity.getSupportActionBar().getTitle());

		clickRow(R.string.view_type);
		clickButton(string(R.string.list));
		assertEquals(string(R.string.list), option(R.string.view_type));

		clickRow(R.string.sort_by);
		clickButton(string(R.string.by_size));
		assertEquals(string(R.string.by_size), option(R.string.sort_by));

		clickRow(R.string.font_size);
		clickButton(string(R.string.large));
		assertEquals(string(R.string.large), option(R.string.font_size));

		CheckBox thumbnails = (CheckBox) row(R.string.display_image).findViewById(R.id.optionCheck);
		// Thumbnails start switched on, so one click turns them off; the row is fetched again
		// afterwards because the earlier view is not updated.
		assertTrue(thumbnails.isChecked());
		clickRow(R.string.display_image);
		assertFalse(((CheckBox) row(R.string.display_image).findViewById(R.id.optionCheck)).isChecked());

		backToFiles();
		assertEquals(R.id.fileListView, fileView().getId());
		assertEquals("..,z.txt,a.txt", names());
		// Index 1 is the first file after the ".." entry.
		TextView name = (TextView) fileView().getAdapter().getView(1, null, fileView()).findViewById(R.id.nameText);
		// A plain TextView set to 15 gives the base size in pixels for this density; the file name
		// must be that size times FONT_LARGE_SCALE, within 0.01.
		TextView plain = new TextView(activity);
		plain.setTextSize(15);
		assertEquals(plain.getTextSize() * PreferenceManager.FONT_LARGE_SCALE, name.getTextSize(), 0.01);

		// The settings are stored: a new start reads them back.
		restart();
		assertEquals(R.id.fileListView, fileView().getId());
		assertEquals(PreferenceManager.FONT_LARGE_SCALE, PreferenceManager.getCurrentFontScale(), 0);
		assertFalse(PreferenceManager.isThumbnailView());
		assertEquals("..,z.txt,a.txt", names());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeFolderRefusesAMissingFolderAndOffersTheDefault() throws Exception {
		// A long nested path tests that the home folder row keeps its layout when it holds long
		// text.
		String deep = home + "/Download/Documents/Work/Projects/2026/December/Reports";
		new File(deep).mkdirs();
		launch();
		clickDrawer(string(R.string.settings), false);

		clickRow(R.string.home_folder);
		type(R.id.homeFolderEdit, home + "/Missing");
		clickButton(string(R.string.confirm));
		assertEquals(string(R.string.not_exist_location), toast());

		type(R.id.homeFolderEdit, deep);
		clickButton(string(R.string.confirm));
		assertEquals(deep, option(R.string.home_folder));
		assertEquals(deep, PreferenceManager.getHomeFolder());
		// The deep path keeps to its row: the title keeps its width and the rows below stay on the screen.
		ListView list = settingList();
		// getChildAt counts only visible children, so the first visible position is subtracted
		// from the adapter position.
		View shown = list.getChildAt(position(R.string.home_folder) - list.getFirstVisiblePosition());
		assertTrue(shown.findViewById(R.id.titleText).getWidth() > 0);
		// The display_image row still being visible means the long path did not push the rows
		// below it off the screen.
		assertTrue(list.getLastVisiblePosition() >= position(R.string.display_image));

		clickRow(R.string.home_folder);
		clickButton(string(R.string.default_text));
		assertEquals(home.getAbsolutePath(),
				((TextView) latestDialog().findViewById(R.id.homeFolderEdit)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndRateOpensTheStore() {
		launch();
		clickDrawer(string(R.string.settings), false);

		clickRow(R.string.about);
		Intent about = shadowOf(activity).getNextStartedActivity();
		// The captured intent is used to build a real AboutActivity, so its version label can be
		// read.
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("1.0", ((TextView) aboutActivity.findViewById(R.id.versionText)).getText().toString());

		clickRow(R.string.rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=net.ixmezo.apps.filemanager", rate.getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageShowsAsAScaledThumbnailCachedInMemoryAndFile() throws Exception {
		writePicture(new File(home, "photo.png"), Bitmap.CompressFormat.PNG);
		launch();

		// The thumbnail edge is 42.7 dp converted to pixels and truncated; at density 2.0 this is
		// 85.4, which becomes 85.
		int size = (int) (activity.getResources().getDisplayMetrics().density * 42.7);
		// A one-element array lets the lambda hand back the view, because lambdas may only capture
		// effectively final locals.
		final ImageView[] icon = new ImageView[1];
		// The loop polls until the cell exists and its icon has the thumbnail's width, because the
		// thumbnail arrives from a worker rather than at once.
		waitUntil(() -> {
			View cell = fileView().getChildAt(position(fileView(), "photo.png"));
			icon[0] = cell == null ? null : (ImageView) cell.findViewById(R.id.fileIcon);
			return icon[0] != null && icon[0].getDrawable().getIntrinsicWidth() == size;
		});
		Drawable thumbnail = icon[0].getDrawable();
		assertEquals(size, thumbnail.getIntrinsicWidth());
		assertEquals(size, thumbnail.getIntrinsicHeight());
		assertEquals(Color.RED, ((BitmapDrawable) thumbnail).getBitmap().getPixel(size / 2, size / 2));

		// The cache file lives under the cache directory in thumbnails, named by the hash code of
		// the image's absolute path.
		File cached = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbnails"),
				String.valueOf(new File(home, "photo.png").getAbsolutePath().hashCode()));
		assertTrue(cached.length() > 0);
		// Only the loader's worker yields; the UI thread keeps its priority.
		assertEquals(Thread.NORM_PRIORITY, Thread.currentThread().getPriority());

		// Drawn again, the cell takes the thumbnail from memory at once.
		View cell = fileView().getAdapter().getView(position(fileView(), "photo.png"), null, fileView());
		assertTrue(((ImageView) cell.findViewById(R.id.fileIcon)).getDrawable() instanceof BitmapDrawable);
	}
}
