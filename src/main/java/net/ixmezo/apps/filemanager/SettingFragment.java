/*
 * Builds the settings screen: onCreate enables this fragment's options menu and passes "Settings"
 * to GATracker.hit, onCreateView fills the layout's list through a SettingListAdapter, and
 * onPrepareOptionsMenu lets the host hide its main menu.
 */
package net.ixmezo.apps.filemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.ixmezo.apps.filemanager.custom.SettingListAdapter;

/**
 * The settings list. Its dialogs store each change in PreferenceManager, and the file list reads
 * them when it is shown again.
 */
public class SettingFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onPrepareOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		GATracker.hit(getActivity().getApplicationContext(), "Settings");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		ListView settingListView = (ListView) v.findViewById(R.id.settingListView);
		settingListView.setAdapter(new SettingListAdapter(getActivity()));
		return v;
	}

	/**
	 * The host must be a MainActivity, or the cast throws ClassCastException.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		((MainActivity) getActivity()).hideMainOptionMenu();
		super.onPrepareOptionsMenu(menu);
	}
}
