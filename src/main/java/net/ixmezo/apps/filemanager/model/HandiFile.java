/*
 * Holds what a listing needs to show one entry: names, size, three owner permission flags, a type,
 * a modification time and a selection mark. Callers fill it through setters. The permission flags
 * have no getters and are read only through getPermissionString.
 */
package net.ixmezo.apps.filemanager.model;

import java.util.Date;

/**
 * One entry of a file listing, local or remote, with the state of its row.
 */
public class HandiFile {

	/**
	 * DeleteDialog checks only FOLDER: such entries go through deleteFolder, and every other type
	 * goes through delete.
	 */
	public enum Type {
		PARENT, FOLDER, IMAGE, WORD, EXCEL, ZIP, MUSIC, MOVIE, EXE, TEXT, PDF, APK, ETC
	}

	private String name;
	/**
	 * fullName is the path DeleteDialog opens as a File. name is what the test helpers read from
	 * each row.
	 */
	private String fullName;
	private long size;
	private boolean readable;
	private boolean writeable;
	private boolean executeable;
	private Type type;
	private Date modifiedTime;
	private boolean selected;

	/**
	 * The owner's rights as "rwx", with "-" for each one missing, e.g. "rw-".
	 */
	public String getPermissionString() {
		return (readable ? "r" : "-") + (writeable ? "w" : "-") + (executeable ? "x" : "-");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	public void setExecuteable(boolean executeable) {
		this.executeable = executeable;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
