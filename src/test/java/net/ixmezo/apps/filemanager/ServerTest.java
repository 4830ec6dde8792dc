/*
 * Starts the FTP and web services from their screens and talks to them with real clients over
 * 127.0.0.1. Robolectric only records service starts, so runStartedService builds the recorded
 * service, runs its start command and lists it as running in the ActivityManager shadow. Each
 * controller is kept in services until stopped or the @After method destroys it. Wi-Fi is faked by
 * setting the shadow's network info and sending the two sticky broadcasts. A system property
 * points the external-address lookup at a local HttpServer that answers only once a latch opens,
 * so a test decides when the answer arrives.
 */
package net.ixmezo.apps.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixmezo.apps.filemanager.service.FtpService;
import net.ixmezo.apps.filemanager.service.WebService;
import net.ixmezo.apps.filemanager.util.NetUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The FTP and web services, started and stopped from their screens, with real clients on
 * loopback. The host's part: Wi-Fi broadcasts, creating the started service, listing it as running.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/**
	 * The lookup URL property as it was before any test changed it, written back after each test.
	 */
	private final String externalIpUrl = System.getProperty(NetUtils.EXTERNAL_IP_URL_PROPERTY);
	/**
	 * Local server standing in for the external-address lookup; null until externalIpEcho runs.
	 */
	private HttpServer echo;

	@After
	public void stopServices() {
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		if (echo != null) {
			echo.stop(0);
		}
		if (externalIpUrl != null) {
			System.setProperty(NetUtils.EXTERNAL_IP_URL_PROPERTY, externalIpUrl);
		}
	}

	/** Answers the external address lookup with 203.0.113.7, once answer is counted down. */
	private void externalIpEcho(CountDownLatch answer) throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the property.
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			try {
				// Each request blocks until the latch reaches zero, so a latch created at zero
				// answers at once.
				answer.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = "203.0.113.7".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		// Points the lookup URL property at this server's chosen port.
		System.setProperty(NetUtils.EXTERNAL_IP_URL_PROPERTY, "http://127.0.0.1:" + echo.getAddress().getPort() + "/");
	}

	private void wifi(boolean connected) {
		// The shadow's network info for the Wi-Fi type is set to connected or disconnected, with
		// both its detailed and plain states agreeing.
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// Android sends both when Wi-Fi goes on or off.
		app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		// Runs the receivers the broadcasts reached, so the screens reflect the new state before
		// the next step.
		idle();
	}

	/** Creates the service the app started, as Android would, and lists it as running. */
	private <T extends Service> ServiceController<T> runStartedService(Class<T> type) {
		// Takes the next start intent Robolectric recorded and checks that it names the expected
		// service class.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// create and then startCommand with flags 0 and start id 1, as a first start would run.
		ServiceController<T> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
		services.add(service);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, type);
		// Reports this one service as the only one running, in place of any earlier list.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		return service;
	}

	private void stopped(ServiceController<? extends Service> service) {
		// Removed from services first, so the @After method does not destroy it a second time.
		services.remove(service);
		service.destroy();
		// An empty running list, so nothing is reported as running any more.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
	}

	/**
	 * Binds an ephemeral port, reads its number and releases it so a service can be set up on it.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fails the test if login is refused, and switches to passive mode so data connections are
	 * opened from the client.
	 */
	private static FTPClient ftpLogin(int port, String user, String password) throws Exception {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", port);
		assertTrue(client.login(user, password));
		client.enterLocalPassiveMode();
		return client;
	}

	/**
	 * Downloads the named file into memory, failing if the transfer is refused, and decodes it as
	 * UTF-8.
	 */
	private static String ftpRead(FTPClient client, String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile(name, out));
		return out.toString("UTF-8");
	}

	@Test
	public void ftpServesTheHomeFolderAnonymouslyThenToTheConfiguredUser() throws Exception {
		write(new File(home, "notes.txt"), "hello ftp");
		new File(home, "Music").mkdirs();
		// Wi-Fi is connected before launch, so the FTP screen starts in the connected state.
		wifi(true);
		launch();

		clickDrawer(string(R.string.ftp_service), false);
		assertEquals(string(R.string.ftp_guide1), text(R.id.guideText));
		clickView(R.id.startButton);
		ServiceController<FtpService> ftp = runStartedService(FtpService.class);
		// With no setup yet, the address uses the default port 1129.
		assertEquals("ftp://" + NetUtils.getIPAddress(true) + ":1129", text(R.id.addressEdit));
		assertEquals(string(R.string.stop), text(R.id.startText));

		// Anonymous login is accepted because it is on by default.
		FTPClient client = ftpLogin(1129, "anonymous", "guest@example.org");
		List<String> names = new ArrayList<>();
		for (FTPFile file : client.listFiles()) {
			names.add(file.getName());
		}
		Collections.sort(names);
		// The listing is the home folder's content, sorted here because the server's order is not
		// checked.
		assertEquals("[Music, notes.txt]", names.toString());
		assertEquals("hello ftp", ftpRead(client, "notes.txt"));
		client.disconnect();

		// A second press stops the service; Robolectric only records the stop, so the controller
		// is destroyed here through stopped.
		clickView(R.id.startButton);
		assertEquals(FtpService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		stopped(ftp);
		assertEquals(string(R.string.ftp_service_stopped), toast());
		assertEquals(string(R.string.start_ftp_server), text(R.id.startText));

		int port = freePort();
		clickMenu(R.id.action_ftp_server_setup);
		type(R.id.portEdit, Integer.toString(port));
		// Clicking the box turns anonymous login off, since it starts on.
		latestDialog().findViewById(R.id.checkAnonymous).performClick();
		type(R.id.usernameEdit, "joe");
		type(R.id.passwordEdit, "secret");
		clickButton(string(R.string.save));
		assertEquals(string(R.string.remote_setting_saved), toast());

		clickView(R.id.startButton);
		runStartedService(FtpService.class);
		FTPClient wrong = new FTPClient();
		wrong.connect("127.0.0.1", port);
		// With anonymous off and a user set, a wrong password is refused.
		assertFalse(wrong.login("joe", "guess"));
		wrong.disconnect();
		FTPClient anonymous = new FTPClient();
		anonymous.connect("127.0.0.1", port);
		// The anonymous login that worked before is now refused too.
		assertFalse(anonymous.login("anonymous", "guest@example.org"));
		anonymous.disconnect();
		// Only the configured user and password get in, and they see the same home folder.
		client = ftpLogin(port, "joe", "secret");
		assertEquals("hello ftp", ftpRead(client, "notes.txt"));
		client.disconnect();
	}

	@Test
	public void notificationReopensTheFtpScreenAndWifiOffStopsTheService() {
		wifi(true);
		launch();
		clickDrawer(string(R.string.ftp_service), false);
		clickView(R.id.startButton);
		ServiceController<FtpService> ftp = runStartedService(FtpService.class);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted with id 22 holds a PendingIntent, and its saved intent is what
		// tapping the notification would launch.
		Intent reopen = shadowOf(shadowOf(notifications).getNotification(22).contentIntent).getSavedIntent();
		// The first activity is torn down so the relaunch starts from that intent alone.
		controller.pause().stop().destroy();
		launch(reopen);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof FtpServerFragment);
		assertEquals(string(R.string.ftp_service), activity.getSupportActionBar().getTitle());

		// Wi-Fi going off updates the screen's network name and makes the running service stop
		// itself.
		wifi(false);
		assertEquals(string(R.string.not_connected), text(R.id.wifiNameText));
		assertTrue(shadowOf(ftp.get()).isStoppedBySelf());
	}

	@Test
	public void webServesListingsAndFilesBelowItsFolderOnly() throws Exception {
		write(new File(home, "Share/notes.txt"), "hello web");
		write(new File(home, "Share/Sub/deep.txt"), "deep");
		write(new File(home, "secret.txt"), "secret");
		new File(home, "Share/Sub/Inner").mkdirs();
		// A latch already at zero makes the echo answer at once.
		externalIpEcho(new CountDownLatch(0));
		wifi(true);
		launch();
		clickDrawer(string(R.string.web_service), false);

		int port = freePort();
		clickMenu(R.id.action_web_server_setup);
		type(R.id.portEdit, Integer.toString(port));
		// Saving a home folder that does not exist is refused with a toast.
		type(R.id.homeFolderEdit, home + "/Missing");
		clickButton(string(R.string.save));
		assertEquals(string(R.string.not_exist_location), toast());
		type(R.id.homeFolderEdit, home + "/Share");
		clickButton(string(R.string.save));
		assertEquals(string(R.string.remote_setting_saved), toast());

		clickView(R.id.startButton);
		runStartedService(WebService.class);
		assertEquals("http://" + NetUtils.getIPAddress(true) + ":" + port, text(R.id.addressEdit));
		// The external address arrives after a delay from the echo server, so the field is polled.
		waitUntil(() -> text(R.id.externalAddressEdit).equals("http://203.0.113.7:" + port));

		String base = "http://127.0.0.1:" + port;
		HttpURLConnection listing = (HttpURLConnection) new URL(base + "/").openConnection();
		assertEquals("text/html", listing.getContentType());
		String html = read(listing.getInputStream());
		// Listings link entries by absolute paths below the served folder.
		assertTrue(html, html.contains("<a href='/Sub'>") && html.contains("<a href='/notes.txt'>"));

		// The ".." link of a folder reached by its link leads one level up.
		URL inner = new URL(base + "/Sub/Inner");
		// Finds the href of the ".." link in the listing of Sub/Inner.
		Matcher parent = Pattern.compile("<a href='([^']*)'><img [^>]*/> \\.\\.</a>").matcher(read(inner.openStream()));
		assertTrue(parent.find());
		// Resolved against /Sub/Inner, that link must give /Sub/, one level up.
		assertEquals("/Sub/", new URL(inner, parent.group(1)).getPath());

		HttpURLConnection file = (HttpURLConnection) new URL(base + "/notes.txt").openConnection();
		assertEquals("text/plain", file.getContentType());
		assertEquals("hello web", read(file.getInputStream()));

		HttpURLConnection missing = (HttpURLConnection) new URL(base + "/gone.txt").openConnection();
		// A missing file below the served folder gets 404.
		assertEquals(404, missing.getResponseCode());

		// A path that climbs out of Share to secret.txt gets 403.
		HttpURLConnection outside = (HttpURLConnection) new URL(base + "/../secret.txt").openConnection();
		assertEquals(403, outside.getResponseCode());
	}

	@Test
	public void leavingTheWebScreenBeforeTheExternalAddressArrives() throws Exception {
		// The latch holds back the echo's answer until the test has left the web screen.
		CountDownLatch answer = new CountDownLatch(1);
		externalIpEcho(answer);
		wifi(true);
		launch();
		clickDrawer(string(R.string.web_service), false);
		clickMenu(R.id.action_web_server_setup);
		type(R.id.portEdit, Integer.toString(freePort()));
		clickButton(string(R.string.save));
		clickView(R.id.startButton);
		runStartedService(WebService.class);

		// Back leaves the web screen while the lookup is still waiting for its answer.
		activity.onBackPressed();
		idle();
		// Releases the answer only after the screen is gone.
		answer.countDown();
		// Tasks run one after another, so this runs once the lookup has handed on its result.
		CountDownLatch lookedUp = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown);
		assertTrue(lookedUp.await(10, TimeUnit.SECONDS));
		idle();
		// The late result leaves the activity on the file list.
		assertEquals(string(R.string.sdcard), activity.getSupportActionBar().getTitle());
	}

	/** In the screen's setup dialog, an empty port is refused; the given one is saved and started. */
	private void startOnPort(int setupMenu, int port) {
		clickMenu(setupMenu);
		// An empty port is refused with a toast before the real port is saved.
		type(R.id.portEdit, "");
		clickButton(string(R.string.save));
		assertEquals(string(R.string.invalid_port), toast());
		type(R.id.portEdit, Integer.toString(port));
		clickButton(string(R.string.save));
		clickView(R.id.startButton);
	}

	@Test
	public void setupRefusesAnEmptyPortAndAServerWhosePortIsTakenStops() throws Exception {
		// Keeps a port bound for the whole test, so neither service can take it.
		ServerSocket taken = new ServerSocket(0);
		try {
			wifi(true);
			launch();
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			clickDrawer(string(R.string.ftp_service), false);
			startOnPort(R.id.action_ftp_server_setup, taken.getLocalPort());
			// With its port taken, the FTP service stops itself and no notification with id 22 is
			// left.
			assertTrue(shadowOf(runStartedService(FtpService.class).get()).isStoppedBySelf());
			assertNull(shadowOf(notifications).getNotification(22));

			// Back leaves the FTP screen so the drawer can open the web screen.
			activity.onBackPressed();
			idle();
			clickDrawer(string(R.string.web_service), false);
			startOnPort(R.id.action_web_server_setup, taken.getLocalPort());
			// The web service does the same on the taken port, leaving no notification with id 23.
			assertTrue(shadowOf(runStartedService(WebService.class).get()).isStoppedBySelf());
			assertNull(shadowOf(notifications).getNotification(23));
		} finally {
			taken.close();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read stops returning data, closes it and decodes
	 * the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
