/*
 * Holds the FTP server's port, whether anonymous login is on, and the username and password. It
 * has a getter and setter for each field and no checks on the values.
 */
package net.ixmezo.apps.filemanager.model;

/**
 * Port and login of the FTP server. PreferenceManager stores it as JSON.
 */
public class FtpServerConfig {
	private int port;
	private boolean anonymous;
	private String username;
	private String password;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
