package net.ixmezo.apps.filemanager.model;

/**
 * A number of files and their total size in bytes.
 */
public class SizeInfo {
	private int count;
	private long size;

	public SizeInfo(int count, long size) {
		this.count = count;
		this.size = size;
	}

	public int getCount() {
		return count;
	}

	public long getSize() {
		return size;
	}
}
