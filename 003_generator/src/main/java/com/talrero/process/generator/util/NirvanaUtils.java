package com.talrero.process.generator.util;

import com.talrero.stubs.realm.RealmClient;

/**
 * Creates destinations on a Universal Messaging (Nirvana) realm, addressed by an "nsp://host:port"
 * provider URL. Destination names are turned into realm channel names ("a::b" becomes "/a/b").
 */
public class NirvanaUtils {

	public static void createNirvanaQueue(String queueName, String providerUrl) throws Exception {
		createNirvanaDestination(queueName, providerUrl);
	}

	/**
	 * Creates the destination's channel on the realm; a channel the realm already holds is kept. A
	 * realm that does not answer fails.
	 */
	public static void createNirvanaDestination(String destinationName, String providerUrl) throws Exception {
		if (destinationName == null || destinationName.equals("") || providerUrl == null || !providerUrl.startsWith("nsp://")) {
			throw new Exception("Cannot process the messaging destination '" + destinationName + "' for provider url '" + providerUrl + "'.");
		}
		// Example: "orders::Order" becomes "/orders/Order".
		String channelName = "/" + destinationName.replaceAll("::", "/");
		RealmClient realm = new RealmClient(providerUrl);
		try {
			realm.createChannel(channelName);
		} finally {
			// Closed even when creating the channel throws.
			realm.close();
		}
	}
}
