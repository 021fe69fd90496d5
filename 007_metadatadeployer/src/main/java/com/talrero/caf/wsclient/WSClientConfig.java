package com.talrero.caf.wsclient;

/**
 * Settings of the web service client; the defaults are used.
 */
public class WSClientConfig {

	/**
	 * Holds nothing. WSClient.init needs only a non-null instance.
	 */
	public WSClientConfig() {
	}
}
