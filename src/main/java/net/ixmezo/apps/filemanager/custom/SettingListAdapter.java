/*
 * Lists the settings rows and keeps their displayed values in step with PreferenceManager.
 * initMenu builds a view-settings header, four option rows whose right-hand text is read from
 * preferences, a thumbnail checkbox row, an application header, an about row and a rate row. The
 * option rows open dialogs that are given this adapter. notifyOptionChange re-reads the preference
 * text for an id, and notifyCheckChange stores a new checked state; both then refresh the list.
 * Both notify methods also call menuListChanged on the activity, which must therefore be a
 * MainActivity.
 */
package net.ixmezo.apps.filemanager.custom;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ixmezo.apps.filemanager.AboutActivity;
import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.dialog.FontSizeDialog;
import net.ixmezo.apps.filemanager.dialog.HomeFolderDialog;
import net.ixmezo.apps.filemanager.dialog.SortTypeDialog;
import net.ixmezo.apps.filemanager.dialog.ViewTypeDialog;
import net.ixmezo.apps.filemanager.model.MenuItem;

/**
 * SettingList adapter
 *
 * Adapter for SettingListView
 *
 */
public class SettingListAdapter extends BaseAdapter {

	/**
	 * SettingListAdapter menu id definitions
	 */
	public static final int SETTING_ID_HOME_FOLDER = 5;
	/**
	 * The ids 5 to 11 are distinct, and the notify methods find rows by matching them.
	 */
	public static final int SETTING_ID_VIEW_TYPE = 6;
	public static final int SETTING_ID_SORT_BY = 7;
	public static final int SETTING_ID_FONT_SIZE = 8;
	public static final int SETTING_ID_SHOW_THUMBNAILS = 9;
	public static final int SETTING_ID_ABOUT = 10;
	public static final int SETTING_ID_RATE = 11;

	/**
	 * The activity of adapter
	 */
	private Activity activity;


	/**
	 * Menu list
	 */
	private List<MenuItem> menuList;

	/**
	 * Constructor
	 * @param acitvity
	 */
	public SettingListAdapter(Activity acitvity) {
		this.activity = acitvity;
		menuList = new ArrayList<MenuItem>();
		// initMenu does not clear the list, so it runs only once, from this constructor.
		initMenu();
	}

	/**
	 * Get view object in list
	 */
	public View getView(int position, View v, ViewGroup parent) {
		MenuItem menu = menuList.get(position);
		if (menu != null) {
			// Headers are inflated from their own layout, disabled and stripped of click handling,
			// so a tap on one does nothing.
			if (menu.isSeperator()) {
				v = activity.getLayoutInflater().inflate(R.layout.list_item_seperator, null);
                v.setEnabled(false);
                v.setOnClickListener(null);
			} else {
				// A new view is inflated on every call, and the recycled view passed in is
				// discarded.
				v = activity.getLayoutInflater().inflate(R.layout.list_item_menu, null);

				menu.getResourceIcon();

				if (menu.getClickListener() != null) {
					v.setOnClickListener(menu.getClickListener());
				}

				if (menu.isHasOption()) {
					TextView optionText = (TextView) v.findViewById(R.id.optionText);
					optionText.setText(menu.getOptionText());
				}

				if (menu.isHasCheck()) {
					CheckBox optionCheck = (CheckBox) v.findViewById(R.id.optionCheck);
					optionCheck.setVisibility(View.VISIBLE);
					optionCheck.setChecked(menu.isChecked());
				}

                TextView descText = (TextView) v.findViewById(R.id.descText);

                if (menu.getDesc() != null && menu.getDesc().length() != 0) {
                    descText.setText(menu.getDesc());
                } else {
                    // With no description, the text size is set to 0, which shrinks the
                    // description line instead of hiding the view.
                    descText.setTextSize(0);
                }

			}

            // The title is set for both layouts; this adapter binds no icons and no long-click
            // listeners.
            TextView titleText = (TextView) v.findViewById(R.id.titleText);
            titleText.setText(menu.getTitle());
		}

		return v;
	}


	/**
	 * Get item count
	 */
	@Override
	public int getCount() {
		return menuList.size();
	}


	/**
	 * Get item
	 */
	@Override
	public Object getItem(int location) {
		return menuList.get(location);
	}


	/**
	 * Get item id
	 */
	@Override
	public long getItemId(int location) {
		return location;
	}

	/**
	 * Initialize menu
	 */
	private void initMenu() {
		MenuItem menuItem = new MenuItem();
		menuItem.setTitle(activity.getResources().getString(R.string.view_settings));
		menuItem.setSeperator(true);
		menuList.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setId(SETTING_ID_HOME_FOLDER);
		menuItem.setTitle(activity.getResources().getString(R.string.home_folder));
		menuItem.setDesc(activity.getResources().getString(R.string.desc_home_folder));
		menuItem.setHasOption(true);
		// The option text is read once here and stays as it is until notifyOptionChange is called
		// with this id.
		menuItem.setOptionText(PreferenceManager.getHomeFolder());
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new HomeFolderDialog(activity, SettingListAdapter.this).show();
			}
		});
		menuList.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setId(SETTING_ID_VIEW_TYPE);
		menuItem.setTitle(activity.getResources().getString(R.string.view_type));
		menuItem.setDesc(activity.getResources().getString(R.string.desc_view_type));
		menuItem.setHasOption(true);
		menuItem.setOptionText(PreferenceManager.getViewTypeText(activity));
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ViewTypeDialog(activity, SettingListAdapter.this).show();
			}
		});
		menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setId(SETTING_ID_SORT_BY);
        menuItem.setTitle(activity.getResources().getString(R.string.sort_by));
        menuItem.setDesc(activity.getResources().getString(R.string.desc_sort));
        menuItem.setHasOption(true);
        menuItem.setOptionText(PreferenceManager.getSortTypeText(activity));
        menuItem.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new SortTypeDialog(activity, SettingListAdapter.this).show();
            }
        });
        menuList.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setId(SETTING_ID_FONT_SIZE);
		menuItem.setTitle(activity.getResources().getString(R.string.font_size));
		menuItem.setDesc(activity.getResources().getString(R.string.desc_font_size));
		menuItem.setHasOption(true);
		menuItem.setOptionText(PreferenceManager.getFontSizeText(activity));
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new FontSizeDialog(activity, SettingListAdapter.this).show();
			}
		});
		menuList.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setId(SETTING_ID_SHOW_THUMBNAILS);
		menuItem.setTitle(activity.getResources().getString(R.string.display_image));
		menuItem.setDesc(activity.getResources().getString(R.string.desc_thumbnail));
		menuItem.setHasCheck(true);
		// The checkbox starts from the stored thumbnail preference.
		menuItem.setChecked(PreferenceManager.isThumbnailView());
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the stored flag, not the checkbox. A stored true is saved as
				// false and the check is cleared; a stored false becomes true.
				if (PreferenceManager.isThumbnailView()) {
					PreferenceManager.setThumbnailShow((MainActivity) activity, false);
					notifyCheckChange(SETTING_ID_SHOW_THUMBNAILS, false);

				} else {
					PreferenceManager.setThumbnailShow((MainActivity) activity, true);
					notifyCheckChange(SETTING_ID_SHOW_THUMBNAILS, true);

				}
			}
		});
		menuList.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setTitle(activity.getResources().getString(R.string.application));
		menuItem.setSeperator(true);
		menuList.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setId(SETTING_ID_ABOUT);
		menuItem.setTitle(activity.getResources().getString(R.string.about));
		menuItem.setDesc(activity.getResources().getString(R.string.desc_about));
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// About opens in a separate activity instead of a fragment.
				Intent intent = new Intent(activity, AboutActivity.class);
				activity.startActivity(intent);
			}
		});
		menuList.add(menuItem);

		// If getPackageInfo throws NameNotFoundException, the add at the end of the try block is
		// skipped and the list has no rate row.
		try {
			menuItem = new MenuItem();
			menuItem.setId(SETTING_ID_RATE);
			menuItem.setTitle(activity.getResources().getString(R.string.rate));
			menuItem.setDesc(activity.getResources().getString(R.string.desc_rate));
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// The rate action is chosen by whether the app's version name contains the letter "t".
			if (pInfo.versionName.contains("t")) {
				menuItem.setClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String tstorePID = "TSTORE_PRODUCT_ID";
						// The explicit component intent is tried first; any exception from
						// startActivity, such as a missing target activity, falls through to a
						// view intent on a web address built from the same product id.
						try {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							intent.setAction ("COLLAB_ACTION");
							intent.putExtra ( "com.skt.skaf.COL.URI" , ("PRODUCT_VIEW/"+tstorePID+"/"+"0").getBytes() );
							intent.putExtra( "com.skt.skaf.COL.REQUESTER", "A000Z00040" );
							activity.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://tsto.re/"+tstorePID));
							activity.startActivity(intent);
						}
					}
				});
			} else {
				menuItem.setClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Outside the "t" case, the rate row opens a market details URI for this
						// package id.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=net.ixmezo.apps.filemanager"));
						activity.startActivity(intent);
					}
				});
			}

			menuList.add(menuItem);
		} catch (PackageManager.NameNotFoundException e) {}
	}

	/**
	 * Notify the option value changed.
	 * @param menuId
	 */
	public void notifyOptionChange(int menuId) {
		// Every item whose id matches is updated, and each match triggers a list refresh and a
		// menuListChanged call.
		Iterator<MenuItem> iter = menuList.iterator();
		while(iter.hasNext()) {
			MenuItem menu = iter.next();
			if (menu.getId() == menuId) {
				// The text is re-read through getPreferanceOptionTextById, which returns null for
				// ids that are not among the four option rows.
				menu.setOptionText(getPreferanceOptionTextById(menuId));
				notifyDataSetChanged();
				((MainActivity) activity).menuListChanged();
			}
		}
	}

	/**
	 * Notify the check value changed.
	 * @param menuId
	 * @param isCheck
	 */
	public void notifyCheckChange(int menuId, boolean isCheck) {
		// This works like notifyOptionChange, but it stores the given checked state instead of
		// re-reading a preference.
		Iterator<MenuItem> iter = menuList.iterator();
		while(iter.hasNext()) {
			MenuItem menu = iter.next();
			if (menu.getId() == menuId) {
				menu.setChecked(isCheck);
				notifyDataSetChanged();
				((MainActivity) activity).menuListChanged();
			}
		}
	}

	/**
	 * Get the preference option text by menu id
	 * @param menuId
	 * @return
	 */
	public String getPreferanceOptionTextById(int menuId) {
		// Maps the four option ids to their preference text, so SETTING_ID_SORT_BY (7) gives
		// getSortTypeText; any other id, including the thumbnail, about and rate ids, gives null.
		return menuId == SETTING_ID_HOME_FOLDER ? PreferenceManager.getHomeFolder() :
				menuId == SETTING_ID_VIEW_TYPE ? PreferenceManager.getViewTypeText(activity) :
						menuId == SETTING_ID_SORT_BY ? PreferenceManager.getSortTypeText(activity) :
								menuId == SETTING_ID_FONT_SIZE ? PreferenceManager.getFontSizeText(activity) :
										null;
	}




}
