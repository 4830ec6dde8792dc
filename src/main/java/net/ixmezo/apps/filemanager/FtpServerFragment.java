/*
 * Lets the user start and stop the FTP server service from one screen, and shows the address to
 * connect to and the current Wi-Fi network. onCreateView builds the views, wires the start button
 * and registers WifiStatusReceiver. On each Wi-Fi change the receiver flips isWifiOn and calls
 * wifiOn or wifiOff. Whether the server runs is never stored here: isFtpServiceRunning asks the
 * ActivityManager each time, so the button, menu and labels follow the real service.
 * startFtpServer and stopFtpServer also hide or show the server setup menu item in MainActivity.
 */
package net.ixmezo.apps.filemanager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixmezo.apps.filemanager.dialog.WifiSetupDialog;
import net.ixmezo.apps.filemanager.service.FtpService;
import net.ixmezo.apps.filemanager.util.NetUtils;

public class FtpServerFragment extends Fragment {
	private Intent ftpServiceIntent;
	private WifiStatusReceiver wifiStatusReceiver;
	private WifiSetupDialog setupDialog;

	private TextView addressEdit;
	private ImageView startIcon;
	private TextView startText;
	private TextView guideText;
	private TextView wifiNameText;
	private LinearLayout startButton;

	/**
	 * Only WifiStatusReceiver sets this, and it decides whether the start button opens the Wi-Fi
	 * setup dialog or toggles the server. onCreateView updates the views without touching it.
	 */
	private boolean isWifiOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		GATracker.hit(getActivity().getApplicationContext(), "Ftp Service");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ftp_server, container, false);

		guideText = (TextView) v.findViewById(R.id.guideText);
		addressEdit = (TextView) v.findViewById(R.id.addressEdit);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addressEdit.setTextIsSelectable(true);
		}
		wifiNameText = (TextView) v.findViewById(R.id.wifiNameText);
		startText = (TextView) v.findViewById(R.id.startText);
		startIcon = (ImageView) v.findViewById(R.id.startIcon);
		startButton = (LinearLayout) v.findViewById(R.id.startButton);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With Wi-Fi down, a held dialog is reused, and a new one is made if wifiOn had
				// dismissed and cleared it.
				if(!isWifiOn) {
					if(setupDialog == null) {
						setupDialog = new WifiSetupDialog(getActivity());
					}
					setupDialog.show();
				} else {
					if(isFtpServiceRunning()) {
						stopFtpServer();
					} else {
						startFtpServer();
					}
				}
			}
		});
		// Created up front so it can be shown at once when Wi-Fi is off; wifiOn later dismisses
		// and drops it.
		setupDialog = new WifiSetupDialog(getActivity());
		if (NetUtils.isWifiOn(getActivity().getApplicationContext())) {
			wifiOn();
		} else {
			wifiOff();
			setupDialog.show();
		}
		// When the view is rebuilt while the service still runs, the labels are restored to the
		// running state that startFtpServer sets.
		if (isFtpServiceRunning()) {
			addressEdit.setText("ftp://" + NetUtils.getIPAddress(true) + ":" + PreferenceManager.getFtpServerConfig().getPort());
			addressEdit.setVisibility(View.VISIBLE);
			startIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.stop));
			startText.setText(getResources().getString(R.string.stop));
			guideText.setText(getResources().getString(R.string.ftp_guide3));

		}
		ftpServiceIntent = new Intent(getActivity().getApplicationContext(),
				FtpService.class);
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiStatusReceiver = new WifiStatusReceiver();
		// Unregistered in onDestroyView, since a rebuilt view registers a new one.
		getActivity().registerReceiver(wifiStatusReceiver, wifiFilter);
		return v;
	}

	protected boolean isFtpServiceRunning() {
		// Scans every running service, with Integer.MAX_VALUE as the limit, and matches on
		// FtpService's class name. A server started before this view existed is therefore still
		// found.
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (FtpService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	protected void startFtpServer() {
		getActivity().startService(ftpServiceIntent);
		((MainActivity) getActivity()).hideOptionMenu(R.id.action_ftp_server_setup);
		addressEdit.setText("ftp://" + NetUtils.getIPAddress(true) + ":" + PreferenceManager.getFtpServerConfig().getPort());
		addressEdit.setVisibility(View.VISIBLE);
		startIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.stop));
		startText.setText(getResources().getString(R.string.stop));
		guideText.setText(getResources().getString(R.string.ftp_guide3));
	}

	protected void stopFtpServer() {
		addressEdit.setVisibility(View.INVISIBLE);
		startIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.start));
		startText.setText(getResources().getString(R.string.start_ftp_server));
		getActivity().stopService(ftpServiceIntent);
		guideText.setText(getResources().getString(R.string.ftp_guide1));
		((MainActivity) getActivity()).showOptionMenu(R.id.action_ftp_server_setup);
	}

	protected void wifiOn() {
		WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// The SSID is shown exactly as WifiManager returns it.
		String name = wifiInfo.getSSID();
		wifiNameText.setText(name);
		wifiNameText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wifi), null, null, null);
		guideText.setText(getResources().getString(R.string.ftp_guide1));
		// Clearing the field lets the click handler build a fresh dialog if Wi-Fi drops later.
		if(setupDialog != null) {
			setupDialog.dismiss();
			setupDialog = null;
		}
	}

	protected void wifiOff() {
		wifiNameText.setText(getResources().getString(R.string.not_connected));
		// Only the views are reset here; the service itself is not stopped.
		addressEdit.setVisibility(View.INVISIBLE);
		startIcon.setImageDrawable(getResources()
				.getDrawable(R.drawable.start));
		startText.setText(getResources().getString(R.string.start_ftp_server));
		wifiNameText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wifi_gray), null, null, null);
		guideText.setText(getResources().getString(R.string.ftp_guide2));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		((MainActivity) getActivity()).hideMainOptionMenu();
		// The setup item is offered only while the server is stopped, matching what startFtpServer
		// and stopFtpServer do.
		if(!isFtpServiceRunning()) {
			((MainActivity) getActivity()).showOptionMenu(R.id.action_ftp_server_setup);
		}
		super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		if(setupDialog != null) {
			setupDialog.dismiss();
			setupDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so each created view holds exactly one
		// registered receiver.
		getActivity().unregisterReceiver(wifiStatusReceiver);
		super.onDestroyView();
	}

	public class WifiStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();

			if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
					|| strAction
							.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				boolean curWifiOn = NetUtils.isWifiOn(context);

				// Acts only on transitions against the stored flag, so repeated broadcasts for the
				// same state change nothing. If the service already runs, wifiOn is skipped, which
				// keeps the running-state guide text.
				if (curWifiOn && !isWifiOn) {
					isWifiOn = true;
                    if(!isFtpServiceRunning()) {
                        wifiOn();
                    }
				} else if (!curWifiOn && isWifiOn) {
					// Losing Wi-Fi switches the views to the stopped look even if the service
					// keeps running.
					isWifiOn = false;
					wifiOff();
				}
			}
		}
	}
}
