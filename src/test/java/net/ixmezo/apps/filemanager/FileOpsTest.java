/*
 * Exercises the file operations of MainActivity's list on a temporary home folder: creating files
 * and folders, select mode, the details dialog, copy and cut with paste and the overwrite prompt,
 * delete, rename and zip compression. Items are selected by a long press on the first name and
 * taps on the others. Copy, move and compress finish with a toast, so those tests wait for that
 * toast and then for the refreshed list before checking the disk and the shown names. File bodies
 * are read back as UTF-8 strings and compared with what was written.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.ixmezo.apps.filemanager.dialog.CopyDialog;
import net.ixmezo.apps.filemanager.dialog.InfoDialog;
import net.ixmezo.apps.filemanager.dialog.OverwriteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Create, select, details, copy, move, delete, rename and compress, each from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest extends AppTestBase {

	/**
	 * Reads the whole file as UTF-8 so it can be compared with the text passed to write.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * The long press enters select mode with the first name selected, and each later tap adds one
	 * more name. At least one name must be given, or names[0] throws.
	 */
	private void select(String... names) {
		longPress(names[0]);
		for (int i = 1; i < names.length; i++) {
			tap(names[i]);
		}
	}

	/** Waits for the task's closing toast, then for the refreshed list. */
	private void waitForToast(int id) {
		// Polls until the expected toast shows, then clears the recorded toasts so a later wait
		// cannot match this one.
		waitUntil(() -> string(id).equals(toast()));
		ShadowToast.reset();
		waitForList();
	}

	/** Copies or cuts the items, then pastes them into the folder, up to the overwrite prompt. */
	private void pasteUntilAsked(int copyOrCut, String folder, String... names) {
		// The target folder is opened after copy or cut is pressed, so the paste lands in that
		// folder.
		select(names);
		clickView(copyOrCut);
		openFolder(folder);
		clickView(R.id.pasteButton);
		// The prompt is polled for rather than read at once, because it appears only once the
		// paste work reaches a clash.
		waitUntil(() -> latestDialog() instanceof OverwriteDialog);
	}

	private void openRenameDialog(String name) {
		select(name);
		clickView(R.id.moreButton);
		// Rename is reached through the more-menu dialog, not the select bar.
		latestDialog().findViewById(R.id.renameButton).performClick();
	}

	private String dialogText(int id) {
		return ((TextView) latestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void createMakesFolderAndFileAndRefusesReservedCharacters() {
		launch();

		clickMenu(R.id.action_create);
		clickButton(string(R.string.Folder));
		// ':' is a reserved character, so a toast appears and the dialog stays open for another
		// name.
		type(R.id.fileNameEdit, "a:b");
		clickButton(string(R.string.confirm));
		assertEquals(string(R.string.invalid_file_name), toast());
		assertTrue(latestDialog().isShowing());

		type(R.id.fileNameEdit, "New");
		clickButton(string(R.string.confirm));
		waitForList();
		assertTrue(new File(home, "New").isDirectory());

		clickMenu(R.id.action_create);
		clickButton(string(R.string.File));
		type(R.id.fileNameEdit, "note.txt");
		clickButton(string(R.string.confirm));
		waitForList();

		assertEquals(string(R.string.created_successfully), toast());
		assertTrue(new File(home, "note.txt").isFile());
		// A newly created file is empty.
		assertEquals(0, new File(home, "note.txt").length());
		assertEquals("..,New,note.txt", names());
	}

	@Test
	public void selectModeSelectAllSkipsParentAndHomeEndsIt() throws Exception {
		write(new File(home, "a.txt"), "a");
		write(new File(home, "b.txt"), "b");
		launch();
		View selectMenu = activity.findViewById(R.id.selectMenu);

		longPress("a.txt");
		// A long press enters select mode: the select menu shows and the title switches to the
		// select text.
		assertEquals(View.VISIBLE, selectMenu.getVisibility());
		assertEquals(string(R.string.select_file), activity.getSupportActionBar().getTitle());

		clickMenu(R.id.action_select_all);
		// Two items: select all picks a.txt and b.txt but not the ".." entry.
		assertEquals(2, fileFragment().getSelectedFileList().size());

		// The home (up) item leaves select mode and clears the selection.
		clickMenu(android.R.id.home);
		assertFalse(fileFragment().isSelectMode());
		assertEquals(View.GONE, selectMenu.getVisibility());
		assertEquals(0, fileFragment().getSelectedFileList().size());

		// The menu's select item enters the mode too, and back leaves it.
		clickMenu(R.id.action_select);
		assertTrue(fileFragment().isSelectMode());
		activity.onBackPressed();
		assertFalse(fileFragment().isSelectMode());
	}

	@Test
	public void detailsOfOneFileOneFolderAndSeveralItems() throws Exception {
		write(new File(home, "a.txt"), "abc");
		write(new File(home, "D/x.txt"), "12345");
		write(new File(home, "D/E/y.txt"), "1");
		launch();

		select("a.txt");
		clickView(R.id.detailsButton);
		assertTrue(latestDialog() instanceof InfoDialog);
		assertEquals("a.txt", dialogText(R.id.nameText));
		// "abc" is 3 bytes, and the permission text shows read and write without execute.
		assertEquals("3 Bytes", dialogText(R.id.sizeValueText));
		assertEquals("rw-", dialogText(R.id.permissionValueText));
		assertEquals(home.getAbsolutePath(), dialogText(R.id.pathValueText));
		clickButton(string(R.string.close));

		// a.txt is still selected from before, so tapping it deselects it, and tapping D leaves D
		// as the only selected item.
		tap("a.txt");
		tap("D");
		clickView(R.id.detailsButton);
		// The folder totals appear only after a delay, so the test polls until the size field is
		// filled.
		waitUntil(() -> dialogText(R.id.sizeValueText).length() > 0);
		// D holds one folder, E, and two files, x.txt and E/y.txt, for 5 + 1 = 6 bytes.
		assertEquals("1 folders,  2 files", dialogText(R.id.containsValueText));
		assertEquals("6 Bytes", dialogText(R.id.sizeValueText));
		clickButton(string(R.string.close));

		// Tapping a.txt adds it back, so a.txt and D are selected together.
		tap("a.txt");
		clickView(R.id.detailsButton);
		waitUntil(() -> dialogText(R.id.sizeValueText).length() > 0);
		// Totals of everything below the selection.
		assertEquals("2 folders,  3 files", dialogText(R.id.nameText));
		// The total is 3 + 5 + 1 = 9 bytes from a.txt, D/x.txt and D/E/y.txt, and the two folders
		// are D and E.
		assertEquals("9 Bytes", dialogText(R.id.sizeValueText));
	}

	@Test
	public void copyFilesAndFoldersAskingBeforeOverwriting() throws Exception {
		write(new File(home, "a.txt"), "new a");
		write(new File(home, "b.txt"), "new b");
		write(new File(home, "D/x.txt"), "x");
		write(new File(home, "T/a.txt"), "old a");
		write(new File(home, "T/b.txt"), "old b");
		launch();

		// D, a.txt and b.txt are copied into T, where a.txt and b.txt already exist.
		pasteUntilAsked(R.id.copyButton, "T", "D", "a.txt", "b.txt");
		// Pressing copy shows a toast with the number of selected items.
		assertEquals("3 " + string(R.string.files_selected), toast());
		// The prompt's title names the first item that clashes.
		assertEquals("a.txt", ((TextView) latestDialog().findViewById(R.id.dialogTitle)).getText().toString());
		// Overwrite, and the same for the rest: b.txt is not asked about.
		latestDialog().findViewById(R.id.checkAlwaysContinue).performClick();
		clickButton(string(R.string.confirm));
		waitForToast(R.string.successfully_done);

		assertEquals("new a", read(new File(home, "T/a.txt")));
		assertEquals("new b", read(new File(home, "T/b.txt")));
		assertEquals("x", read(new File(home, "T/D/x.txt")));
		assertTrue(new File(home, "a.txt").exists());
		assertTrue(new File(home, "D/x.txt").exists());
		// The home list is unchanged, because copying leaves the sources in place.
		assertEquals("..,D,a.txt,b.txt", names());
	}

	@Test
	public void copySkipsAnExistingTargetStopsOnCancelAndCopiesOntoItselfAsCopyOf() throws Exception {
		write(new File(home, "a.txt"), "new a");
		write(new File(home, "b.txt"), "b");
		write(new File(home, "T/a.txt"), "old a");
		launch();

		pasteUntilAsked(R.id.copyButton, "T", "a.txt", "b.txt");
		// Keeps the last CopyDialog among those shown, so its cancel button can be pressed while
		// the overwrite prompt is still open.
		Dialog copyDialog = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			copyDialog = dialog instanceof CopyDialog ? dialog : copyDialog;
		}
		// Cancel while a.txt waits for its answer: a.txt is skipped, and b.txt is not copied.
		clickButton(copyDialog, string(R.string.cancel));
		clickButton(string(R.string.cancel));
		waitForToast(R.string.copy_canceled);
		assertEquals("old a", read(new File(home, "T/a.txt")));
		assertFalse(new File(home, "T/b.txt").exists());

		// The current folder is still T, so a.txt is pasted into the folder it came from. That
		// makes copy_a.txt with the same content instead of asking.
		select("a.txt");
		clickView(R.id.copyButton);
		clickView(R.id.pasteButton);
		waitForToast(R.string.successfully_done);
		assertEquals("old a", read(new File(home, "T/copy_a.txt")));
	}

	@Test
	public void copyRefusesAFolderIntoItsOwnSubfolderOnly() throws Exception {
		write(new File(home, "A/sub/x.txt"), "x");
		new File(home, "AB").mkdirs();
		launch();

		// AB's name starts with A's, but it is no subfolder of A.
		select("A");
		clickView(R.id.copyButton);
		openFolder("AB");
		clickView(R.id.pasteButton);
		// The whole tree of A, with sub and x.txt, arrives under AB.
		waitForToast(R.string.successfully_done);
		assertEquals("x", read(new File(home, "AB/A/sub/x.txt")));

		openFolder("..");
		select("A");
		clickView(R.id.copyButton);
		openFolder("A");
		openFolder("sub");
		clickView(R.id.pasteButton);
		// Pasting A into A/sub would put a folder inside itself, so the job fails and nothing is
		// created there.
		waitForToast(R.string.copy_failed);
		assertFalse(new File(home, "A/sub/A").exists());
	}

	@Test
	public void moveRenamesIntoTheFolderAndAsksBeforeOverwriting() throws Exception {
		write(new File(home, "a.txt"), "new a");
		write(new File(home, "b.txt"), "new b");
		write(new File(home, "D/x.txt"), "x");
		write(new File(home, "T/a.txt"), "old a");
		write(new File(home, "T/b.txt"), "old b");
		launch();

		// a.txt, b.txt and D are cut and pasted into T; a.txt and b.txt clash.
		pasteUntilAsked(R.id.cutButton, "T", "a.txt", "b.txt", "D");
		// Confirm overwrites a.txt, and because "always" is not ticked, the prompt returns for
		// b.txt.
		clickButton(string(R.string.confirm));
		waitUntil(() -> latestDialog() instanceof OverwriteDialog && latestDialog().isShowing());
		// b.txt is skipped: both stay as they were.
		clickButton(string(R.string.cancel));
		waitForToast(R.string.successfully_done);

		assertEquals("new a", read(new File(home, "T/a.txt")));
		assertFalse(new File(home, "a.txt").exists());
		assertEquals("old b", read(new File(home, "T/b.txt")));
		assertEquals("new b", read(new File(home, "b.txt")));
		assertEquals("x", read(new File(home, "T/D/x.txt")));
		// The moved folder D is gone from home.
		assertFalse(new File(home, "D").exists());
		// These are T's entries after the move: D, a.txt and b.txt.
		assertEquals("..,D,a.txt,b.txt", names());
	}

	@Test
	public void deleteAsksThenDeletesFilesAndFolders() throws Exception {
		write(new File(home, "a.txt"), "a");
		write(new File(home, "D/E/x.txt"), "x");
		write(new File(home, "keep.txt"), "k");
		launch();

		select("a.txt", "D");
		clickView(R.id.deleteButton);
		// Cancelling the confirmation deletes nothing and keeps the selection, so delete can be
		// pressed again right away.
		clickButton(string(R.string.cancel));
		assertTrue(new File(home, "a.txt").exists());

		clickView(R.id.deleteButton);
		clickButton(string(R.string.confirm));
		waitForList();

		assertEquals(string(R.string.successfully_done), toast());
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(new File(home, "D").exists());
		// D is removed together with its nested E and x.txt.
		assertEquals("..,keep.txt", names());
	}

	@Test
	public void renameRefusesAnExistingNameOrReservedCharacter() throws Exception {
		write(new File(home, "a.txt"), "a");
		write(new File(home, "b.txt"), "b");
		launch();

		openRenameDialog("a.txt");
		// '?' is a reserved character.
		type(R.id.fileNameEdit, "c?.txt");
		clickButton(string(R.string.confirm));
		assertEquals(string(R.string.invalid_file_name), toast());

		type(R.id.fileNameEdit, "b.txt");
		clickButton(string(R.string.confirm));
		// A name that already exists is refused, and b.txt keeps its content.
		assertEquals(string(R.string.filename_exist), toast());
		assertEquals("b", read(new File(home, "b.txt")));

		openRenameDialog("a.txt");
		type(R.id.fileNameEdit, "c.txt");
		clickButton(string(R.string.confirm));
		waitForList();
		assertEquals(string(R.string.successfully_done), toast());
		assertEquals("..,b.txt,c.txt", names());
	}

	@Test
	public void compressWritesTheSelectionToAZipAndRefusesAnExistingName() throws Exception {
		write(new File(home, "a.txt"), "a");
		write(new File(home, "D/x.txt"), "x");
		write(new File(home, "old.zip"), "z");
		launch();

		select("a.txt", "D");
		clickView(R.id.moreButton);
		Dialog moreMenu = latestDialog();
		// With two items selected, the more menu hides rename.
		assertEquals(View.GONE, moreMenu.findViewById(R.id.renameButton).getVisibility());
		moreMenu.findViewById(R.id.compressButton).performClick();
		// Runs pending UI work so the compress dialog is showing before typing into it.
		idle();
		type(R.id.fileNameEdit, "old.zip");
		clickButton(string(R.string.confirm));
		// old.zip already exists, so that name is refused.
		assertEquals(string(R.string.filename_exist), toast());

		type(R.id.fileNameEdit, "out.zip");
		clickButton(string(R.string.confirm));
		waitForToast(R.string.successfully_done);

		List<String> entries = new ArrayList<String>();
		ZipFile zip = new ZipFile(new File(home, "out.zip"));
		for (ZipEntry entry : Collections.list(zip.entries())) {
			entries.add(entry.getName());
		}
		zip.close();
		Collections.sort(entries);
		// Entry names are relative to the folder the items were selected in, and the folder D has
		// no entry of its own.
		assertEquals("[D/x.txt, a.txt]", entries.toString());
		assertEquals("..,D,a.txt,old.zip,out.zip", names());
	}
}
