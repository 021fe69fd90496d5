package com.talrero.caf.wsclient;

/**
 * User and password sent with web service calls.
 */
public class AuthCredentials {

	private String user;
	private String password;

	/**
	 * Values are kept as given. Null is not rejected.
	 */
	public AuthCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
