/*
 * Builds and draws the main side menu as a list adapter. The constructor calls initMenu, which
 * fills menuList in display order: a bookmark header with one row per saved bookmark, a
 * remote-management header with the FTP server and web server rows, then an application header
 * with the settings and quit rows. getView inflates either a separator layout or a menu row layout
 * for a position and binds the title, icon, listeners and optional widgets. The click handlers
 * cast the activity to MainActivity, so the adapter only works inside that activity type.
 */
package net.ixmezo.apps.filemanager.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixmezo.apps.filemanager.FtpClientFragment;
import net.ixmezo.apps.filemanager.FtpServerFragment;
import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.SettingFragment;
import net.ixmezo.apps.filemanager.WebServerFragment;
import net.ixmezo.apps.filemanager.dialog.QuitDialog;
import net.ixmezo.apps.filemanager.model.Bookmark;
import net.ixmezo.apps.filemanager.model.MenuItem;

/**
 * Menu list adapter
 * Adapter for Main menu list
 *
 */
public class MenuListAdapter extends BaseAdapter {

	/**
	 * Menu id
	 */


	public static final int MENU_ID_FTP_SERVER = 1;


	public static final int MENU_ID_WEB_SERVER = 2;


	public static final int MENU_ID_FTP_CLIENT = 3;


	public static final int MENU_ID_SETTING = 4;


	public static final int MENU_ID_ABOUT = 5;


	public static final int MENU_ID_RATE = 6;


	public static final int MENU_ID_QUIT = 7;

	/**
	 * Activity
	 */
	private Activity activity;


	/**
	 * Menu item
	 */
	private List<MenuItem> menuList;

	/**
	 * Constructor
	 * @param acitvity
	 */
	public MenuListAdapter(Activity acitvity) {
		// menuList must exist before initMenu runs, because initMenu clears it and then adds to
		// it.
		this.activity = acitvity;
		menuList = new ArrayList<MenuItem>();

		initMenu();
	}

	/**
	 * Get view item in list
	 */
	public View getView(int position, View v, ViewGroup parent) {
		// position comes from the list view and must be in the range 0 to getCount() - 1.
		MenuItem menu = menuList.get(position);
		if (menu != null) {
			if (menu.isSeperator()) {
				// A new view is inflated on every call and the recycled view passed in is
				// discarded, so a separator layout is never reused for a menu row or the other way
				// round.
				v = activity.getLayoutInflater().inflate(R.layout.list_item_seperator, null);
                // Headers are disabled and have their click listener removed, so tapping one does
                // nothing.
                v.setEnabled(false);
                v.setOnClickListener(null);
			} else {
				v = activity.getLayoutInflater().inflate(R.layout.list_item_menu, null);

				menu.getResourceIcon();

				// A listener is attached only when the item has one; rows without one get no click
				// handler.
				if (menu.getClickListener() != null) {
					v.setOnClickListener(menu.getClickListener());
				}

				if (menu.getLongClickListener() != null) {
					// Long click is enabled only for items that carry a long-click listener, which
					// in initMenu means the bookmark rows.
					v.setLongClickable(true);
					v.setOnLongClickListener(menu.getLongClickListener());
				}

				if (menu.isHasOption()) {
					// The right-hand option text is filled only for items flagged hasOption.
					TextView optionText = (TextView) v.findViewById(R.id.optionText);
					optionText.setText(menu.getOptionText());
				}

				if (menu.isHasCheck()) {
					// The checkbox is made visible only for check items, and its state is copied
					// from the model.
					CheckBox optionCheck = (CheckBox) v.findViewById(R.id.optionCheck);
					optionCheck.setVisibility(View.VISIBLE);
					optionCheck.setChecked(menu.isChecked());
				}

                TextView descText = (TextView) v.findViewById(R.id.descText);

                // A null or empty description sets the description view to GONE, so it takes no
                // space in the row.
                if (menu.getDesc() != null && menu.getDesc().length() != 0) {
                    descText.setText(menu.getDesc());
                } else {
                    descText.setVisibility(View.GONE);
                }
			}

			// The title is bound for both separators and menu rows, so both layouts must contain
			// titleText.
			TextView titleText = (TextView) v.findViewById(R.id.titleText);
			titleText.setText(menu.getTitle());

			// An icon is set only when the resource id is above zero; rows with zero or less keep
			// the layout's default image.
			if (menu.getResourceIcon() > 0) {
				ImageView menuIcon = (ImageView) v.findViewById(R.id.menuIcon);
				menuIcon.setImageResource(menu.getResourceIcon());
			}
		}

		return v;
	}


	/**
	 * Get count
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
		// The position doubles as the item id, so an id changes when initMenu rebuilds the list
		// with a different number of bookmarks.
		return location;
	}

	/**
	 * Initialize menu
	 */
	public void initMenu() {
		// Clearing first lets initMenu be called again to rebuild the rows from the current
		// bookmarks without duplicating them.
		menuList.clear();

		// Bookmark separator
		MenuItem menuItem = new MenuItem();
		menuItem.setId(1);
		menuItem.setTitle(activity.getResources().getString(R.string.bookmark));
		menuItem.setSeperator(true);
		menuList.add(menuItem);

		// One row is added per bookmark, in the order the list is returned.
		List<Bookmark> bookmarkList = PreferenceManager.getBookmarkList();

		for (final Bookmark bookmark : bookmarkList) {
			MenuItem menuItem2 = new MenuItem();
			// The menu id is the bookmark id plus 10, so bookmark 3 gets menu id 13.
			menuItem2.setId(10 + bookmark.getId());
			menuItem2.setTitle(bookmark.getName());
			menuItem2.setResourceIcon(R.drawable.favorite_fill);
			// The final bookmark is captured by the listener; a tap opens its path in the local
			// folder view and then closes the menu.
			menuItem2.setClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity mainActivity = ((MainActivity) activity);
					mainActivity.goLocalFolder(bookmark.getPath());
					mainActivity.closeMenu();
				}
			});
			menuItem2.setLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A 50 ms vibration gives feedback before the bookmark dialog opens with this
					// bookmark's path, id and name.
					Vibrator vi = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
					vi.vibrate(50);

					((MainActivity) activity).showBookmarkDialog(bookmark.getPath(), true, bookmark.getId(), bookmark.getName());
					// Returning true consumes the long press, so the normal click handler does not
					// also fire.
					return true;
				}
			});
			menuList.add(menuItem2);
		}

		// Remote management separator
		menuItem = new MenuItem();
		menuItem.setId(2);
		menuItem.setTitle(activity.getResources().getString(R.string.remote_management));
		menuItem.setSeperator(true);
		menuList.add(menuItem);

		// FTP server menu
		menuItem = new MenuItem();
		menuItem.setId(MENU_ID_FTP_SERVER);
		menuItem.setTitle(activity.getResources().getString(R.string.ftp_service));
		menuItem.setResourceIcon(R.drawable.ftp);
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) activity;
				FtpServerFragment newFragment = new FtpServerFragment();
				// The new fragment is handed to replaceFragment together with the localized title,
				// and the menu is closed afterwards.
				mainActivity.replaceFragment(newFragment, true, null, activity.getResources().getString(R.string.ftp_service));
				mainActivity.closeMenu();
			}
		});
		menuList.add(menuItem);

		// Web server menu
		menuItem = new MenuItem();
		menuItem.setId(MENU_ID_WEB_SERVER);
		menuItem.setTitle(activity.getResources().getString(R.string.web_service));
		menuItem.setResourceIcon(R.drawable.web);
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) activity;
				WebServerFragment newFragment = new WebServerFragment();
				mainActivity.replaceFragment(newFragment, true, null, activity.getResources().getString(R.string.web_service));
				mainActivity.closeMenu();
			}
		});
		menuList.add(menuItem);

		// FTP Client menu (built but not added to the list)
		menuItem = new MenuItem();
		menuItem.setId(MENU_ID_FTP_CLIENT);
		menuItem.setTitle("FTP 클라이언트");
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) activity;
				FtpClientFragment newFragment = new FtpClientFragment();
				mainActivity.replaceFragment(newFragment, true, null, "FTP 클라이언트");
				mainActivity.closeMenu();
			}
		});

		// Application separator
		menuItem = new MenuItem();
		// This header gets no id, unlike the other two headers.
		menuItem.setTitle(activity.getResources().getString(R.string.application));
		menuItem.setSeperator(true);
		menuList.add(menuItem);

		// Settings menu
		menuItem = new MenuItem();
		menuItem.setId(MENU_ID_SETTING);
		menuItem.setTitle(activity.getResources().getString(R.string.settings));
		menuItem.setResourceIcon(R.drawable.setup_gray);
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) activity;
				SettingFragment newFragment = new SettingFragment();
				mainActivity.replaceFragment(newFragment, true, null, activity.getResources().getString(R.string.settings));
				mainActivity.closeMenu();
			}
		});
		menuList.add(menuItem);

		// Exit
		menuItem = new MenuItem();
		menuItem.setId(MENU_ID_QUIT);
		menuItem.setTitle(activity.getResources().getString(R.string.quit));
		menuItem.setResourceIcon(R.drawable.quit);
		menuItem.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quit only shows the confirmation dialog and leaves the menu open.
				new QuitDialog(activity).show();
			}
		});
		menuList.add(menuItem);
	}




}
