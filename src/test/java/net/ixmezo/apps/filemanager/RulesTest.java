/*
 * Plain JUnit checks, with no Android runtime, of the helpers the file jobs rely on. They cover
 * FileUtil's name check, extension, type, size text and parent path, FileComparator's three
 * orders, and FileHTTPD's refusal of paths outside its home. Files are made in a TemporaryFolder
 * with chosen sizes and modification times, so each sort order has one known answer.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.ixmezo.apps.filemanager.model.FileComparator;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.service.FileHTTPD;
import net.ixmezo.apps.filemanager.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fi.iki.elonen.NanoHTTPD;

/**
 * The rules the jobs rest on: file names and types, readable sizes, parent paths, the three sort
 * orders and the web server's home check.
 */
public class RulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fills the file with size zero chars and sets its modification time in milliseconds, giving
	 * the size and date orders known keys.
	 */
	private File file(String name, int size, long modified) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(new char[size]);
		writer.close();
		file.setLastModified(modified);
		return file;
	}

	private File dir(String name, long modified) {
		File dir = new File(folder.getRoot(), name);
		dir.mkdir();
		dir.setLastModified(modified);
		return dir;
	}

	/**
	 * Joins the names with commas and puts no comma before the first.
	 */
	private static String names(File[] files) {
		StringBuilder names = new StringBuilder();
		for (File file : files) {
			names.append(names.length() == 0 ? "" : ",").append(file.getName());
		}
		return names.toString();
	}

	@Test
	public void fileNamesAndTypes() {
		// Each reserved character is placed between two letters, so only that character can make
		// the name invalid.
		for (String reserved : new String[] {"|", "\\", "?", "*", "<", "\"", "'", ":", ">", "+", "[", "]", "/"}) {
			assertFalse(reserved, FileUtil.isValidFileName("a" + reserved + "b"));
		}
		assertTrue(FileUtil.isValidFileName("my file (2).tar.gz"));

		// Only the last extension counts, and it comes back lower-cased.
		assertEquals("gz", FileUtil.getExtension("a.TAR.GZ"));
		// A name that only starts with a dot has no extension.
		assertEquals("", FileUtil.getExtension(".profile"));
		// The type lookup ignores case.
		assertEquals(HandiFile.Type.APK, FileUtil.getFileType("game.APK"));
		assertEquals(HandiFile.Type.MUSIC, FileUtil.getFileType("song.Mp3"));
		assertEquals(HandiFile.Type.ETC, FileUtil.getFileType("README"));
	}

	@Test
	public void readableSizes() {
		// 1023 stays in bytes; 1536 / 1024 = 1.5 KB; 5000000 / 1048576 ≈ 4.77, shown with one
		// decimal as 4.8 MB; GB is the largest unit, so 2 × 1024⁴ bytes shows as 2048.0 GB.
		assertEquals("1023 B", FileUtil.getReadableFileSize(1023));
		assertEquals("1.5 KB", FileUtil.getReadableFileSize(1536));
		assertEquals("4.8 MB", FileUtil.getReadableFileSize(5000000));
		assertEquals("2048.0 GB", FileUtil.getReadableFileSize(2L * 1024 * 1024 * 1024 * 1024));
	}

	@Test
	public void parentPaths() {
		assertEquals("/a", FileUtil.getParentPath("/a/b"));
		assertEquals("/", FileUtil.getParentPath("/a"));
		// A name with no slash gets the root as its parent.
		assertEquals("/", FileUtil.getParentPath("a"));
	}

	@Test
	public void sortOrders() throws Exception {
		File[] files = {file("b.txt", 5, 3000), file("A.txt", 1, 1000), dir("Zed", 4000), dir("docs", 2000),
				file("c.txt", 9, 5000)};

		// Name order puts folders before files and ignores case within each group: docs before
		// Zed, A.txt before b.txt.
		Arrays.sort(files, FileComparator.getComparator(FileComparator.COMPARATOR_NAME));
		assertEquals("docs,Zed,A.txt,b.txt,c.txt", names(files));

		// Size order puts larger files first, 9, 5 and 1 bytes, with the folders after them.
		Arrays.sort(files, FileComparator.getComparator(FileComparator.COMPARATOR_SIZE));
		assertEquals("c.txt,b.txt,A.txt,docs,Zed", names(files));

		// Date order runs newest first across files and folders together: 5000, 4000, 3000, 2000,
		// 1000.
		Arrays.sort(files, FileComparator.getComparator(FileComparator.COMPARATOR_DATE));
		assertEquals("c.txt,Zed,b.txt,docs,A.txt", names(files));
	}

	@Test
	public void webServerAnswersOnlyBelowItsHome() throws Exception {
		dir("Share", 0);
		dir("Share2", 0);
		file("Share/in.txt", 2, 0);
		file("Share2/out.txt", 2, 0);
		// The server is never started; serve is called directly, so no port is opened.
		FileHTTPD httpd = new FileHTTPD(0, new File(folder.getRoot(), "Share").getAbsolutePath());
		Map<String, String> none = new HashMap<String, String>();

		// The root and a file inside Share are both answered with OK.
		assertEquals(NanoHTTPD.Response.Status.OK, httpd.serve("/", NanoHTTPD.Method.GET, none, none, none).getStatus());
		assertEquals(NanoHTTPD.Response.Status.OK, httpd.serve("/in.txt", NanoHTTPD.Method.GET, none, none, none).getStatus());
		// A sibling whose name starts with the home folder's is outside it.
		assertEquals(NanoHTTPD.Response.Status.FORBIDDEN,
				httpd.serve("/../Share2/out.txt", NanoHTTPD.Method.GET, none, none, none).getStatus());
	}
}
