package net.ixmezo.apps.filemanager.util;

import android.content.Context;

import java.io.File;

/**
 * Thumbnail files in the app's cache folder, one for each url.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "thumbnails");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The file is named from the url's hash. It is empty, or missing, until a thumbnail is
	 * written to it.
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
