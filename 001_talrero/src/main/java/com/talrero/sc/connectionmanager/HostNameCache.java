package com.talrero.sc.connectionmanager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the addresses that host names resolve to, so that two names of one server
 * (for example "localhost" and "127.0.0.1") are recognised as the same host.
 */
public class HostNameCache {

	private static final Map<String, InetAddress[]> cache = new HashMap<String, InetAddress[]>();

	/**
	 * True when the two hosts resolve to a common address. A host that cannot be resolved is
	 * only the same as a host of the same name.
	 */
	public static boolean areHostsTheSameIP(String host1, String host2) {
		if (host1 == null || host2 == null) {
			// Null is only the same as null.
			return host1 == host2;
		}
		// Names equal apart from case and surrounding spaces match without a lookup.
		if (host1.trim().equalsIgnoreCase(host2.trim())) {
			return true;
		}
		InetAddress[] addresses1 = getAddresses(host1.trim());
		InetAddress[] addresses2 = getAddresses(host2.trim());
		for (InetAddress a1 : addresses1) {
			for (InetAddress a2 : addresses2) {
				if (a1.equals(a2) || (a1.isLoopbackAddress() && a2.isLoopbackAddress())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Synchronized because the shared HashMap is not thread-safe; the name lookup runs under the
	 * lock.
	 */
	private static synchronized InetAddress[] getAddresses(String host) {
		// Keyed in lower case, to match the case-insensitive name comparison.
		String key = host.toLowerCase();
		InetAddress[] addresses = cache.get(key);
		if (addresses == null) {
			try {
				addresses = InetAddress.getAllByName(host);
			} catch (UnknownHostException e) {
				// A failed lookup is cached as no addresses, so it is not retried.
				addresses = new InetAddress[0];
			}
			cache.put(key, addresses);
		}
		return addresses;
	}
}
