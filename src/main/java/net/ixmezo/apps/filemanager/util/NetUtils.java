package net.ixmezo.apps.filemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * Network state and this device's addresses, shown with the FTP and web servers.
 */
public class NetUtils {

	/**
	 * The echo service that answers with the caller's address as plain text. The system property
	 * of this name points it elsewhere, e.g. at a server on this machine.
	 */
	public static final String EXTERNAL_IP_URL_PROPERTY = "handi.externalIpUrl";
	private static final String DEFAULT_EXTERNAL_IP_URL = "https://api.ipify.org";

	public static boolean isWifiOn(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}

	/**
	 * The first address of this device that is not a loopback one, IPv4 when useIPv4 is true,
	 * else IPv6 without its zone. Empty when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						String host = address.getHostAddress();
						int zoneIndex = host.indexOf('%');
						return zoneIndex < 0 ? host : host.substring(0, zoneIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The address the internet sees, as the echo service tells it, or null when it can't be had.
	 */
	public static String getExternalIp() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(System.getProperty(EXTERNAL_IP_URL_PROPERTY, DEFAULT_EXTERNAL_IP_URL));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String ip = reader.readLine();
				return ip == null || ip.trim().length() == 0 ? null : ip.trim();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
