/*
 * Runs the FileHTTPD web server as an Android started service. onCreate builds the server from the
 * saved web config (port and home folder); onStartCommand starts it, watches Wi-Fi and posts an
 * ongoing notification. Losing Wi-Fi or a stop request leads to onDestroy, which stops the server
 * and cleans up. The structure matches the FTP service except for the server type and the
 * notification id.
 */
package net.ixmezo.apps.filemanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.IOException;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.WebServerConfig;
import net.ixmezo.apps.filemanager.util.NetUtils;

public class WebService extends Service {

	/**
	 * Created in onCreate and set to null only after it is stopped in onDestroy.
	 */
	private FileHTTPD fileHttpd;
	private NotificationManager mManager;
	/**
	 * Differs from the FTP service's id, so both notifications can be shown at once.
	 */
	private static final int WEB_SERVICE_NOTI_ID = 23;
	public static final String WEB_SERVICE_ACTION = "handi_web_service_action";

	private WifiStatusReceiver wifiStatusReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		throw new UnsupportedOperationException("");
	}
	
	@Override
	public void onCreate() {
		WebServerConfig webServerConfig = PreferenceManager.getWebServerConfig();

		fileHttpd = new FileHTTPD(webServerConfig.getPort(), webServerConfig.getHomeFolder());
		mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		fileHttpd.stop();
		fileHttpd = null;
		if (wifiStatusReceiver != null) {
			unregisterReceiver(wifiStatusReceiver);
			wifiStatusReceiver = null;
		}
		// Clears the ongoing notification, which the user cannot dismiss.
		mManager.cancel(WEB_SERVICE_NOTI_ID);
		
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.web_service_stopped), Toast.LENGTH_SHORT).show();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Prints an address built from the device IP to standard output; the server does not use
		// this value.
		System.out.println("http://" + NetUtils.getIPAddress(true) + ":8080");
		
		try {
			fileHttpd.start();
		} catch (IOException e) {
			e.printStackTrace();
			// No server runs, for example when the port is taken, so the service ends at once.
			stopSelf();
			return START_NOT_STICKY;
		}
		
		IntentFilter wifiFilter = new IntentFilter();
		
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// A second start command keeps the receiver already registered.
		if (wifiStatusReceiver == null) {
			wifiStatusReceiver = new WifiStatusReceiver();
			registerReceiver(wifiStatusReceiver, wifiFilter);
		}
		
		Intent postIntent = new Intent(this, MainActivity.class);
		postIntent.setAction(WEB_SERVICE_ACTION);
		
		postIntent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				);
		
		// Request code 0 and FLAG_UPDATE_CURRENT refresh a matching pending intent; the web action
		// keeps it apart from the FTP one.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity( this, 0, postIntent, PendingIntent.FLAG_UPDATE_CURRENT );

		String notiText = getResources().getString(R.string.web_service_running);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		
		Notification notification = builder
				.setContentIntent(pendingNotificationIntent)
				.setSmallIcon(R.drawable.noti_web)
				.setTicker(notiText)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(notiText)
				.setOngoing(true)
				.build();
		
		mManager.notify(WEB_SERVICE_NOTI_ID, notification);

		// Returns the default Service restart mode.
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	@Override
	public boolean stopService(Intent name) {
		
		if(wifiStatusReceiver != null){
			unregisterReceiver(wifiStatusReceiver);
			wifiStatusReceiver = null;
		}
		
		mManager.cancel(WEB_SERVICE_NOTI_ID);
		return super.stopService(name);
	}

	public class WifiStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if(strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || strAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Only an off result acts; Wi-Fi turning on is ignored.
				boolean curWifiOn = NetUtils.isWifiOn(context);
				// Only the first of several queued broadcasts unregisters this receiver.
				if(!curWifiOn && wifiStatusReceiver == this) {
					context.unregisterReceiver(wifiStatusReceiver);
					wifiStatusReceiver = null;
					// Leads to onDestroy, which stops the HTTP server.
					stopSelf();
				}
			}
		}
	}
}
