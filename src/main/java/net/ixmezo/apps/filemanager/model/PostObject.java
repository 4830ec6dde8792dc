package net.ixmezo.apps.filemanager.model;

/**
 * What a background file task reports to the UI thread: the file at hand and its progress.
 */
public class PostObject {
	private String fileName;
	private int progress;

	public PostObject(String fileName, int progress) {
		this.fileName = fileName;
		this.progress = progress;
	}

	public String getFileName() {
		return fileName;
	}

	public int getProgress() {
		return progress;
	}
}
