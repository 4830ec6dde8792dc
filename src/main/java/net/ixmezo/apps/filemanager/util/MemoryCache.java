package net.ixmezo.apps.filemanager.util;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thumbnails kept in memory by url, the least recently used dropped first once they pass an
 * eighth of the heap. Loaders put from background threads, so every method is synchronized.
 */
public class MemoryCache {

	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
	private final long limit = Runtime.getRuntime().maxMemory() / 8;
	private long size = 0;

	public synchronized Bitmap get(String url) {
		return cache.get(url);
	}

	/**
	 * A null bitmap, a thumbnail that could not be made, is not kept.
	 */
	public synchronized void put(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Bitmap old = cache.put(url, bitmap);
		if (old != null) {
			size -= old.getByteCount();
		}
		size += bitmap.getByteCount();

		Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
		while (size > limit && iterator.hasNext()) {
			size -= iterator.next().getValue().getByteCount();
			iterator.remove();
		}
	}

	public synchronized void clear() {
		cache.clear();
		size = 0;
	}
}
