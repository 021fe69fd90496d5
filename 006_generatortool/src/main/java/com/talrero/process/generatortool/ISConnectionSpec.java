package com.talrero.process.generatortool;

/**
 * Connection settings of one Integration Server named in the config file under its logical server
 * name: host, port, user, password and whether SSL is used.
 */
public class ISConnectionSpec {

	private String logicalServerName;
	private String host;
	/**
	 * The port is kept as text, for example "5555", and is not checked to be a number.
	 */
	private String port;
	private String user;
	private String pwd;
	private boolean useSSL;

	public ISConnectionSpec() {
	}

	public String getLogicalServerName() {
		return logicalServerName;
	}

	public void setLogicalServerName(String logicalServerName) {
		this.logicalServerName = logicalServerName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPassword(String pwd) {
		this.pwd = pwd;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	/**
	 * The physical server as "host:port", for example "localhost:5555".
	 */
	public String getPhysicalServer() {
		// Nothing is checked, so a null host or port shows up as "null" in the result.
		return host + ":" + port;
	}
}
