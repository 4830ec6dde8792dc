package net.ixmezo.apps.filemanager.model;

/**
 * Port and served folder of the web server. PreferenceManager stores it as JSON.
 */
public class WebServerConfig {
	private int port;
	private String homeFolder;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getHomeFolder() {
		return homeFolder;
	}

	public void setHomeFolder(String homeFolder) {
		this.homeFolder = homeFolder;
	}
}
