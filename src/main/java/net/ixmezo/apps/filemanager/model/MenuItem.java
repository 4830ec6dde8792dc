/*
 * Describes one row for the drawer and settings lists: either a separator or a titled entry. Flags
 * mark whether option text and a check state apply, and two listeners carry what a tap or a long
 * press does. Every field has a plain getter and setter with no checks, so any combination of
 * flags can be set. The test helper menuPosition finds rows by their title.
 */
package net.ixmezo.apps.filemanager.model;

import android.view.View;

/**
 * One row of the drawer or the settings list: a separator, or a titled row with an optional
 * description, icon, option text or check box and its listeners.
 */
public class MenuItem {
	private int id;
	private String title;
	private String desc;
	private int resourceIcon;
	private boolean seperator;
	/**
	 * Each has-flag is set apart from its value: setting optionText or checked leaves hasOption
	 * and hasCheck as they were.
	 */
	private boolean hasOption;
	private String optionText;
	private boolean hasCheck;
	private boolean checked;
	/**
	 * Both listeners stay null until they are set.
	 */
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getResourceIcon() {
		return resourceIcon;
	}

	public void setResourceIcon(int resourceIcon) {
		this.resourceIcon = resourceIcon;
	}

	public boolean isSeperator() {
		return seperator;
	}

	public void setSeperator(boolean seperator) {
		this.seperator = seperator;
	}

	public boolean isHasOption() {
		return hasOption;
	}

	public void setHasOption(boolean hasOption) {
		this.hasOption = hasOption;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}

	public boolean isHasCheck() {
		return hasCheck;
	}

	public void setHasCheck(boolean hasCheck) {
		this.hasCheck = hasCheck;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public View.OnLongClickListener getLongClickListener() {
		return longClickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}
}
