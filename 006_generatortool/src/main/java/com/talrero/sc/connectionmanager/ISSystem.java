package com.talrero.sc.connectionmanager;

/**
 * One Integration Server system as the connection manager knows it: where it runs and how to log
 * on to it.
 */
public class ISSystem {

	private String host;
	private String port;
	private String user;
	private String password;
	private boolean useSSL;

	public ISSystem(String host, String port, String user, String password, boolean useSSL) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.useSSL = useSSL;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	/**
	 * User, password and SSL flag are package-private, so only this package reads them, as
	 * ServerPersist does.
	 */
	String getUser() {
		return user;
	}

	String getPassword() {
		return password;
	}

	boolean isUseSSL() {
		return useSSL;
	}
}
