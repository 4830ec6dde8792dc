/*
 * Gives the app's Robolectric tests a shared setup and a set of user-level actions. Before each
 * test, external storage is mounted and the remembered paths are cleared; launch then builds
 * MainActivity and waits for its first listing. Actions such as tap, openFolder, clickDrawer and
 * clickButton drive views directly. They then run the main looper through idle or waitUntil, so
 * posted work finishes before the next check. Readers such as names and toast report what a user
 * would see.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.ixmezo.apps.filemanager.dialog.LoadingDialog;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.MenuItem;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the job tests: a mounted external storage, MainActivity started from an
 * intent, and what a user does and sees (list rows, menu items, drawer rows, dialog buttons,
 * toasts).
 */
public abstract class AppTestBase {

	/**
	 * home is the shadowed external storage root, set before every test. The activity fields are
	 * set only by launch.
	 */
	protected File home;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Environment.getExternalStorageDirectory();
		// A new process starts with no remembered folder.
		PreferenceManager.setTempCurPath(null);
		PreferenceManager.setTempPathHistory(null);
	}

	protected static File write(File file, String text) throws IOException {
		// Missing parent folders are created, so one call can write several levels deep; an
		// existing file is overwritten.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/** A red 400x300 picture in this format. */
	protected static void writePicture(File file, Bitmap.CompressFormat format) throws IOException {
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		// The quality of 90 matters only for lossy formats such as JPEG; PNG ignores it.
		picture.compress(format, 90, out);
		out.close();
	}

	protected MainActivity launch() {
		// The same action and category a launcher sends.
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Quits, then starts again in a new process, which reads the stored settings back. */
	protected MainActivity restart() {
		// The activity runs its whole shutdown before the temporary paths are cleared, so nothing
		// it does on the way out refills them.
		controller.pause().stop().destroy();
		PreferenceManager.setTempCurPath(null);
		PreferenceManager.setTempPathHistory(null);
		return launch();
	}

	protected MainActivity launch(Intent intent) {
		// setup drives the activity through create, start and resume to its first layout.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		waitForList();
		return activity;
	}

	/**
	 * Runs the main looper, its clock 10 ms on each time, until the condition holds; background
	 * tasks go on meanwhile.
	 */
	protected static void waitUntil(Callable<Boolean> condition) {
		try {
			// Up to 500 rounds. The looper clock advances 5 s in all, and the real thread sleeps
			// about 5 s, giving background tasks real time to finish.
			for (int i = 0; i < 500; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				// Checked after idling, so work posted by the last action has already run.
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupted sleep, becomes a test failure
			// with that exception as its cause.
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	protected static void idle() {
		// Exactly one round: 10 ms of posted looper work, then the condition holds at once.
		waitUntil(() -> true);
	}

	protected LocalFileFragment fileFragment() {
		// Null if no fragment has this tag; waitForList then fails through waitUntil's
		// AssertionError.
		return (LocalFileFragment) activity.getSupportFragmentManager().findFragmentByTag("localFile");
	}

	/** Waits until no task is loading the file list. */
	protected void waitForList() {
		waitUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog is checked, so an older LoadingDialog still showing under a
			// newer dialog is not seen.
			return fileFragment().getCurPath() != null
					&& !(dialog instanceof LoadingDialog && dialog.isShowing());
		});
		// One more round lets updates posted after the loading dialog closes reach the list.
		idle();
	}

	/** The grid or the list, whichever shows the files. */
	protected AbsListView fileView() {
		View root = fileFragment().getView();
		View grid = root.findViewById(R.id.fileGridView);
		return (AbsListView) (grid.getVisibility() == View.VISIBLE ? grid : root.findViewById(R.id.fileListView));
	}

	protected String names() {
		Adapter adapter = fileView().getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Names are joined by commas with no spaces, e.g. "a.txt,b.txt", so a test compares
			// one string.
			names.append(names.length() == 0 ? "" : ",").append(((HandiFile) adapter.getItem(i)).getName());
		}
		return names.toString();
	}

	protected int position(AbsListView view, String name) {
		Adapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// An exact match; a name listed twice always gives its first position.
			if (((HandiFile) adapter.getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private View rowView(AbsListView view, int position) {
		// A row on screen is found by its offset from the first visible position. Otherwise the
		// adapter builds a detached row for that position.
		View row = view.getChildAt(position - view.getFirstVisiblePosition());
		return row != null ? row : view.getAdapter().getView(position, null, view);
	}

	protected void tap(String name) {
		AbsListView view = fileView();
		int position = position(view, name);
		// The position also serves as the item id passed to the click listener.
		view.performItemClick(rowView(view, position), position, position);
		idle();
	}

	protected void longPress(String name) {
		AbsListView view = fileView();
		int position = position(view, name);
		// The long-press listener is called directly rather than through the view, so it must have
		// been set.
		view.getOnItemLongClickListener().onItemLongClick(view, rowView(view, position), position, position);
		idle();
	}

	protected void openFolder(String name) {
		// The old path is taken before the tap, so the wait below can tell when the path has
		// changed.
		String left = fileFragment().getCurPath();
		tap(name);
		// The list shows the new folder once its path has changed.
		waitUntil(() -> !left.equals(fileFragment().getCurPath()));
		waitForList();
	}

	protected void clickMenu(int id) {
		// Goes through the shadow, so the activity's own options-item handler runs.
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected void clickView(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The position of the menu row with this title, in the drawer or the settings. */
	protected static int menuPosition(ListView list, String title) {
		// Every row is cast to MenuItem. Rows with a null title never match, since equals is
		// called on the wanted title.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		throw new AssertionError(title + " is not listed");
	}

	/** Taps the drawer row with this title. */
	protected void clickDrawer(String title, boolean longPress) {
		ListView menuList = (ListView) activity.findViewById(R.id.menuList);
		// A fresh row built by the adapter, so the drawer need not be open and the row need not be
		// on screen.
		View row = menuList.getAdapter().getView(menuPosition(menuList, title), null, menuList);
		if (longPress) {
			row.performLongClick();
		} else {
			row.performClick();
		}
		idle();
	}

	protected static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	/** Clicks the button with this text in the latest dialog. */
	protected static void clickButton(String text) {
		clickButton(latestDialog(), text);
	}

	protected static void clickButton(Dialog dialog, String text) {
		// Searches the whole window's decor view, so buttons outside the content layout are found
		// too.
		Button button = findButton(dialog.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
		idle();
	}

	private static Button findButton(View view, String text) {
		// contentEquals compares against the button's text as any CharSequence, styled or not.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			// Depth-first with children in order, so the first matching button in layout order
			// wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the text directly on a view in the latest dialog; no key events are sent.
	 */
	protected static void type(int id, String text) {
		((TextView) latestDialog().findViewById(id)).setText(text);
	}

	protected String string(int id) {
		return activity.getString(id);
	}

	protected static String toast() {
		// Null when no toast has been shown in this test.
		return ShadowToast.getTextOfLatestToast();
	}
}
