package com.talrero.process.generator.util;

/**
 * Creates destinations on a Universal Messaging (Nirvana) realm, addressed by an "nsp://host:port"
 * provider URL. Destination names are turned into realm channel names ("a::b" becomes "/a/b").
 */
public class NirvanaUtils {

	public static void createNirvanaQueue(String queueName, String providerUrl) throws Exception {
		createNirvanaDestination(queueName, providerUrl);
	}

	/**
	 * No realm administration client is available to this generator, so the destination cannot be
	 * created; the realm must already hold it. The failure names the channel and the realm.
	 */
	public static void createNirvanaDestination(String destinationName, String providerUrl) throws Exception {
		if (destinationName == null || destinationName.equals("") || providerUrl == null || !providerUrl.startsWith("nsp://")) {
			throw new Exception("Cannot process the messaging destination '" + destinationName + "' for provider url '" + providerUrl + "'.");
		}
		String channelName = "/" + destinationName.replaceAll("::", "/");
		throw new Exception("Cannot create channel '" + channelName + "' on the messaging realm at '" + providerUrl
				+ "': no realm administration client is available. Create it on the realm first.");
	}
}
