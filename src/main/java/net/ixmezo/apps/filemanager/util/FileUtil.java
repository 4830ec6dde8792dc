/*
 * Static helpers for a file manager: extension parsing, file-type classification, name validation,
 * human-readable sizes, and copy, delete and counting on java.io.File. The single enum constant
 * only makes the type a singleton; every method is static and reads the two static tables. The
 * file operations report failure as false rather than throwing, and the recursive ones stop at the
 * first failed entry.
 */
package net.ixmezo.apps.filemanager.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.HandiFile.Type;
import net.ixmezo.apps.filemanager.model.SizeInfo;

public enum FileUtil {

	INSTANCE;

	/**
	 * isValidFileName rejects a name containing any one of these characters, the path separator
	 * among them.
	 */
	private static String[] RESERVED_CHARS = {"|", "\\", "?", "*", "<", "\"", "'", ":", ">", "+", "[", "]", "/"};

	private static Map<String, HandiFile.Type> fileTypeMap = new HashMap<String, HandiFile.Type>();

	static {
		fileTypeMap.put("doc", Type.WORD);
		fileTypeMap.put("docx", Type.WORD);
		fileTypeMap.put("xls", Type.EXCEL);
		fileTypeMap.put("xlsx", Type.EXCEL);
		fileTypeMap.put("avi", Type.MOVIE);
		fileTypeMap.put("mov", Type.MOVIE);
		fileTypeMap.put("mp4", Type.MOVIE);
		fileTypeMap.put("wmv", Type.MOVIE);
		fileTypeMap.put("rm", Type.MOVIE);
		fileTypeMap.put("3gp", Type.MOVIE);
		fileTypeMap.put("mp3", Type.MUSIC);
		fileTypeMap.put("wav", Type.MUSIC);
		fileTypeMap.put("wma", Type.MUSIC);
		fileTypeMap.put("ogg", Type.MUSIC);
		fileTypeMap.put("gif", Type.IMAGE);
		fileTypeMap.put("jpg", Type.IMAGE);
		fileTypeMap.put("jpeg", Type.IMAGE);
		fileTypeMap.put("png", Type.IMAGE);
		fileTypeMap.put("bmp", Type.IMAGE);
		fileTypeMap.put("pic", Type.IMAGE);
		fileTypeMap.put("exe", Type.EXE);
		fileTypeMap.put("sh", Type.EXE);
		fileTypeMap.put("apk", Type.EXE);
		fileTypeMap.put("zip", Type.ZIP);
		fileTypeMap.put("txt", Type.TEXT);
		fileTypeMap.put("bak", Type.TEXT);
		fileTypeMap.put("pdf", Type.PDF);
		// This second put replaces the EXE entry above, so "apk" classifies as APK.
		fileTypeMap.put("apk", Type.APK);
		
	}

	public static boolean isValidFileName(String name) {

		for (String s : RESERVED_CHARS) {
			if (name.indexOf(s) > -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps the case of the original name. A dot at index 0 does not count, so ".nomedia" has no
	 * extension, and "a.tar.gz" gives "gz".
	 */
	public static String getOrigExtension(String filename) {

		String extension = "";

		int i = filename.lastIndexOf('.');

		if (i > 0) {
			extension = filename.substring(i+1);
		}

		return extension;

	}
	
	public static String getExtension(String filename) {
		
		String extension = "";
		
		int i = filename.lastIndexOf('.');
		
		if (i > 0) {
			extension = filename.substring(i+1);
		}
		
		extension = extension.toLowerCase();

		return extension;
		
	}

	/**
	 * Never returns null: a name with no extension, or an unmapped one such as "notes.md", gives
	 * ETC.
	 */
	public static HandiFile.Type getFileType(String filename) {

		HandiFile.Type type = null;
		
		String extension = getExtension(filename);
		
		if (fileTypeMap.containsKey(extension)) {
			type = fileTypeMap.get(extension);
		} else {
			type = Type.ETC;
		}

		return type;
	}

	/**
	 * Each step divides by 1024 and keeps one decimal. 1500 gives 1.46484375, printed as "1.5 KB".
	 * 1048576 leaves n at exactly 1024 in KB, so it moves on to "1.0 MB". Sizes of 1024 MB and up
	 * all print in GB.
	 */
	public static String getReadableFileSize(long size) {

		if (size < 1024) {
			return String.valueOf(size)+" B";
		} else {
			float n = size / 1024.0f;
			if (n < 1024) {
				n = round(n, 1);
				return String.valueOf(n)+" KB";
			} else {
				n = n / 1024.0f;
				if (n < 1024) {
					n = round(n, 1);
					return String.valueOf(n)+" MB";
				} else {
					n = n / 1024.0f;
					n = round(n, 1);
					return String.valueOf(n)+" GB";
				}
			}
		}
	}

	public static float round(float value, int places) {
	    // Going through Float.toString rounds the decimal the float prints as, half up: 2.25
	    // becomes 2.3.
	    BigDecimal bd = new BigDecimal(Float.toString(value));
	    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
	    return bd.floatValue();
	}

	public static boolean rename(File src, File dest) {
		return src.renameTo(dest);
	}
	
	/**
	 * Creates or truncates dest and copies src in one transferFrom call. The channels are closed
	 * again in finally, where closing an already closed channel has no effect, so a failure
	 * mid-copy still releases both.
	 */
	public static boolean copy(File src, File dest) {
		
		boolean result;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			
			inChannel.close();
			outChannel.close();
			
			result = true;
		} catch (FileNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeQuietly(inChannel);
			closeQuietly(outChannel);
		}
		
		return result;
	}

	/**
	 * Closes a stream or channel that may be null or already closed, for the error paths.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates destDir with a single mkdir, so its parent must already exist, then copies entries
	 * depth-first. Returns false at the first failed entry, leaving what was copied so far in
	 * place.
	 */
	public static boolean copyDirectory(File srcDir, File destDir) {
		
		boolean result;
		
		if (! destDir.exists()) {
			destDir.mkdir();
		}
		
		File[] listFiles = srcDir.listFiles();
		
		for (File f : listFiles) {
			
			File df = new File(destDir.getAbsoluteFile()+"/"+f.getName());
			
			if (f.isDirectory()) {
				result = copyDirectory(f, df);
			} else {
				result = copy(f, df);
			}
			
			
			if (! result) {
				return false;
			}
			
		}
		
		result = true;
		
		
		return result;
	}
	
	public static boolean touch(File file) {
		boolean result;
		try {
			result = file.createNewFile();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean mkdir(File file) {
		return file.mkdir();
	}
	
	public static boolean delete(File file) {
		return file.delete();
	}
	
	/**
	 * Empties dir depth-first before deleting it, since File.delete removes only empty
	 * directories. A failure stops the walk and leaves the remaining entries.
	 */
	public static boolean deleteFolder(File dir) {
		
		boolean result = false;
		
		File[] listFiles = dir.listFiles();
		
		for (File f : listFiles) {
			
			if (f.isDirectory()) {
				boolean flag = deleteFolder(f);
				if (! flag) {
					return false;
				}
			} else {
				if (! FileUtil.delete(f)) {
					return false;
				}
			}
		}
		
		result = dir.delete();
		
		return result;
		
	}
	

	/**
	 * "/sdcard/Download" gives "/sdcard". "/sdcard" gives "/" because its only slash is at index
	 * 0, and a path with no slash also gives "/".
	 */
	public static String getParentPath(String curPath) {

		String parentPath = "/";

		if (curPath.lastIndexOf("/") > 0) {
			parentPath = curPath.substring(0, curPath.lastIndexOf("/"));
		}

		return parentPath;
	}

	/**
	 * Counts target and every entry below it, directories included, with the bytes of every file.
	 */
	public static SizeInfo getTotalFileCount(File target) {
		
		// Starting at 1 counts target itself, so a folder holding two files and one empty
		// subfolder gives 4.
		int totalCount = 1;
		long totalSize = target.isFile() ? target.length() : 0;
		
		if (target.isDirectory() && target.listFiles() != null) {
			
			for (File f : target.listFiles()) {
				if (f.isDirectory()) {
					
					SizeInfo sizeInfo = getTotalFileCount(f);
					totalCount += sizeInfo.getCount();
					totalSize += sizeInfo.getSize();
					
				} else {
					totalCount++;
					totalSize += f.length();
				}
			}
		}

		return new SizeInfo(totalCount, totalSize);
	}
	
	/**
	 * Sums each list entry's own totals, with a folder entry counted together with its whole
	 * subtree.
	 */
	public static SizeInfo getTotalFileCountFromHandiFileList(List<HandiFile> fileList) {
		
		int totalCount = 0;
		long totalSize = 0;
		
		for (HandiFile f : fileList) {
			
			SizeInfo sizeInfo = getTotalFileCount(new File(f.getFullName()));
			totalCount += sizeInfo.getCount();
			totalSize += sizeInfo.getSize();
		}
		
		return new SizeInfo(totalCount, totalSize);
	}

	public static boolean isExistFolder(String folderPath) {
		
		boolean result = false;
		
		File file = new File(folderPath);
		
		if (file.exists() && file.isDirectory()) {
			result = true;
		}
		
		return result;
	}

}
