/*
 * Runs an Apache FtpServer as an Android started service, with one user built from saved
 * preferences. onCreate only builds the server: a listener on the configured port and a user with
 * write permission whose home is the app's home folder. onStartCommand starts it, registers a
 * Wi-Fi receiver and posts an ongoing notification that opens MainActivity. The receiver calls
 * stopSelf when Wi-Fi reports off, and onDestroy then stops the server, removes the receiver and
 * clears the notification. The server and receiver fields are shared by these callbacks, so
 * onCreate must run before the other callbacks.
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

import java.util.ArrayList;
import java.util.List;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.PreferenceManager;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.FtpServerConfig;
import net.ixmezo.apps.filemanager.util.NetUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.UserFactory;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpService extends Service {
	
	private NotificationManager mManager;
	/**
	 * Same id is passed to notify and cancel, so cancelling removes exactly this service's
	 * notification.
	 */
	private static final int FTP_SERVICE_NOTI_ID = 22;
	public static final String FTP_SERVICE_ACTION = "handi_ftp_service_action";
	
	private FtpServer server;
	/**
	 * Null whenever not registered; every unregister path checks and clears it, so it is never
	 * unregistered twice.
	 */
	private WifiStatusReceiver wifiStatusReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start and stop.
		throw new UnsupportedOperationException("");
	}
	
	@Override
	public void onCreate() {
		
		FtpServerConfig ftpServerConfig = PreferenceManager.getFtpServerConfig();
    	
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();

		// set the port number
		listenerFactory.setPort(ftpServerConfig.getPort());

		// replace the default listener
		serverFactory.addListener("default", listenerFactory.createListener());

		PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory(); 

		//		User manager Configuration  code
		List<Authority> auths = new ArrayList<Authority>();
		// The only authority given to the user, allowing uploads and changes, not just reads.
		Authority auth = new WritePermission();
		auths.add(auth);

		UserFactory userFact = new UserFactory();
		userFact.setName(ftpServerConfig.getUsername());
		userFact.setPassword(ftpServerConfig.getPassword());
		// The home directory comes from the general home folder preference, not from the FTP
		// config.
		userFact.setHomeDirectory(PreferenceManager.getHomeFolder());
		userFact.setAuthorities(auths);
		User user = userFact.createUser();
		UserManager userManager = userManagerFactory.createUserManager();

		// A failed save is only printed; the server is still created with this user manager.
		try {
			userManager.save(user);
		} catch (FtpException e2) {
			e2.printStackTrace();
		}

		serverFactory.setUserManager(userManager);

		// create the server
		server = serverFactory.createServer();
		
		
		// Fetched here so onDestroy and stopService can cancel the notification without a start
		// command having run.
		mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	    
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// onCreate always assigns server, so it is non-null here.
		server.stop();
		server = null;
		
		if(wifiStatusReceiver != null){
			unregisterReceiver(wifiStatusReceiver);
			wifiStatusReceiver = null;
		}
		
		mManager.cancel(FTP_SERVICE_NOTI_ID);
		
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.ftp_service_stopped), Toast.LENGTH_SHORT).show();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			server.start();
		} catch (FtpException | RuntimeException e1) {
			e1.printStackTrace();
			// No server runs, for example when the port is taken (a runtime exception), so the
			// service ends at once.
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
		postIntent.setAction(FTP_SERVICE_ACTION);
		
		postIntent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
		// its extras; the action keeps it distinct from the web service's.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity( this, 0, postIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		String notiText = getResources().getString(R.string.ftp_service_running);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);                
		
		// Ongoing, so the user cannot swipe it away; it is removed only by cancel on stop.
		Notification notification = builder
				.setContentIntent(pendingNotificationIntent)
				.setSmallIcon(R.drawable.noti_ftp)
				.setTicker(notiText)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(notiText)
				.setOngoing(true)
				.build();
		
		mManager.notify(FTP_SERVICE_NOTI_ID, notification);
		
		// Returns the default Service restart mode for this start.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean stopService(Intent name) {
		
		if(wifiStatusReceiver != null){
			unregisterReceiver(wifiStatusReceiver);
			wifiStatusReceiver = null;
		}
		
		mManager.cancel(FTP_SERVICE_NOTI_ID);
		return super.stopService(name);
	}
	
	/**
	 * Inner class that reads and clears the outer service's receiver field.
	 */
	public class WifiStatusReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction(); 
			if(strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || strAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				boolean curWifiOn = NetUtils.isWifiOn(context);
				// Only the first of several queued broadcasts unregisters this receiver.
				if(!curWifiOn && wifiStatusReceiver == this) {
					context.unregisterReceiver(wifiStatusReceiver);
					wifiStatusReceiver = null;
					// Ends the service, which leads to onDestroy stopping the FTP server.
					stopSelf();
				}
			}
		} 
	}
}
