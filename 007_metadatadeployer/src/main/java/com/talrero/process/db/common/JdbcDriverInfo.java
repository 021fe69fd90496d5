package com.talrero.process.db.common;

/**
 * A JDBC connection description: driver class name and its display alias, URL, credentials and,
 * for a connection pool of an Integration Server, the logical server it belongs to.
 */
public class JdbcDriverInfo {

	private String name;
	private String alias;
	private String url;
	private String userName;
	private String password;
	private String logicalServer;

	/**
	 * Every field stays null until set. No setter checks its value or relates it to the others.
	 */
	public JdbcDriverInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogicalServer() {
		return logicalServer;
	}

	public void setLogicalServer(String logicalServer) {
		this.logicalServer = logicalServer;
	}
}
