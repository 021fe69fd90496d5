/*
 * Static helpers for JMS provider URLs and queue creation. They replace loopback host forms with
 * this machine's host name, pull the broker name and the host:port part out of a provider URL, and
 * turn a slash-separated channel path into a "::" queue name. createDestination picks a path from
 * the provider-data flags or the URL scheme: it creates the queue through NirvanaUtils, or it
 * invokes the Integration Server service wm.server.jms:createQueue over a connection for the
 * logical server.
 */
package com.talrero.process.generator.util;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.IGeneratorConstants;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JMSProviderUtil {
	
	//Check for Localhost in the Provider URL
	public static final String LOCALHOST_REGEX = "(localhost)|(127\\.0\\.0\\.1)|(\\[?::1\\]?)|(\\[?0:0:0:0:0:0:0:1\\]?)";
	/**
	 * Searched for as a substring of a connection exception message; when it is present, the queue
	 * is treated as already existing rather than as a failure.
	 */
	public static final String QUEUE_EXISTS_CODE = "ISS.0134.9077";
	
	public static String substituteLocalhost(String providerUrl) {
	   
	    // Kept as the replacement when the local host name can't be resolved, so the URL then
	    // stays unchanged in meaning.
	    String replacement = "localhost";
        try {
            replacement = InetAddress.getLocalHost()
                        .getCanonicalHostName().toLowerCase();
        } catch (UnknownHostException e) {
            // Keep localhost if the host name cannot be resolved
        }
	        
	    Pattern replace = Pattern.compile(LOCALHOST_REGEX, Pattern.CASE_INSENSITIVE);
	    return replace.matcher(providerUrl).replaceAll(replacement);	    
	}
	
	public static String extractBrokerName(String providerUrl) throws Exception {
        // The broker url is assumed to contain the mandatory user name field

        // Extract broker.name with assumption that username is mandatory
        Pattern p = Pattern.compile(
                IGeneratorConstants.WM_BROKER_JMS_NAMING_PREFIX + "([^@]*)",
                Pattern.CASE_INSENSITIVE);

        // extract brokerName from url
        Matcher m = p.matcher(providerUrl);
        // Group 1 is the text after the prefix up to the first '@', or to the end if there is
        // none. For example, prefix + "b1@h:6849" gives "b1". An empty match falls through to the
        // fallback below.
        if (m.find() && !m.group(1).isEmpty())
            return m.group(1);

        // fallback routine
        if (providerUrl.indexOf("://") > 0 && providerUrl.indexOf('@') > 0
                && providerUrl.indexOf("://") < providerUrl.indexOf('@')) {
            int begin = providerUrl.indexOf("://") + 3;
            int end = providerUrl.indexOf('@');
            return providerUrl.substring(begin, end);
        }

        // when name cannot be extracted - surely it is misconfigured JMS url
        throw new Exception("Cannot process the specified JMS provider url: "
                + "'" + providerUrl + "'. The expected format is '"
                + IGeneratorConstants.WM_BROKER_JMS_NAMING_PREFIX
                + "{broker.name}@{broker.host}:{broker.port}'.");
    }
    
    /**
     * Loopback substitution runs before the split, so the returned host:port names this machine
     * instead of localhost. Everything after the first '@' is returned. A URL whose only '@' is at
     * index 0 also throws.
     */
    public static String extractBrokerAddress(String providerUrl)
            throws Exception {
        // The returned address has localhost substituted by the local host name
        String url = substituteLocalhost(providerUrl);
        
        // Extract broker.port and broker.host from url assuming that broker
        // name is specified
        if (url.indexOf('@') > 0)
            return url.substring(url.indexOf('@') + 1);

        // otherwise it is misconfigured JMS url in design
        throw new Exception("Cannot process the specified JMS provider url: "
                + "'" + providerUrl + "'. The expected format is '"
                + IGeneratorConstants.WM_BROKER_JMS_NAMING_PREFIX
                + "{broker.name}@{broker.host}:{broker.port}'.");
    }
    
	/**
	 * Removes one leading '/' and turns every remaining '/' into "::", so "/a/b" becomes "a::b".
	 * An empty string throws from charAt(0).
	 */
	public static String nChannelNameToqueueName(String nirvanaChannelName){
        
        if(nirvanaChannelName.charAt(0) == '/'){
            nirvanaChannelName = nirvanaChannelName.substring(1);
        }
        
        return nirvanaChannelName.replaceAll("/", "::");
    }
	
	public static void createDestination(String queueName, String providerUrl,
			HashMap jmsProviderData, String connectionAlias, String logicServer,
			IGeneratorConnectionManager connectionManager) throws Exception {

		// An empty or null queue name or provider URL returns without creating anything.
		if (queueName == null || queueName.equals("")) {
			return;
		}

		if (providerUrl == null || providerUrl.equals("")) {
			return;
		}

		String s = (String) jmsProviderData.get("nwm_clientGroup");
		// A missing key parses as false, and only the text "true" in any case parses as true. The
		// map itself must be non-null.
		boolean isBroker = Boolean.parseBoolean((String) jmsProviderData
				.get("isBroker"));
		boolean isNirvana = Boolean.parseBoolean((String) jmsProviderData
				.get("isNirvana"));

		// When both flags are set, isNirvana wins and the broker path is skipped.
		if (isNirvana) {
			NirvanaUtils.createNirvanaQueue(queueName, providerUrl);
		} else if (isBroker) {
			createBrokerDestination(logicServer, connectionAlias, connectionManager,
					queueName);
		}

		if (queueName == null || queueName.equals("")) {
			return;
		}

		if (providerUrl == null || providerUrl.equals("")) {
			return;
		}

		// When a flag was set, the destination has already been created above, so the URL-scheme
		// choice below runs only when neither flag is set.
		if (isNirvana || isBroker) {
			return;
		}

		if (providerUrl.startsWith("nsp://")) {
			NirvanaUtils.createNirvanaQueue(queueName, providerUrl);
		} else if (providerUrl.startsWith("wmjmsnaming://")) {
			createBrokerDestination(logicServer, connectionAlias, connectionManager,
					queueName);
		} else {
			createBrokerDestination(logicServer, connectionAlias, connectionManager,
					queueName);
		}
	}
	
    /**
     * Opens a connection for the logical server, builds a pipeline of alias, queue name and fixed
     * option flags, and invokes wm.server.jms:createQueue.
     */
    public static void createBrokerDestination(String logicServer, String connectionAlias, 
    		IGeneratorConnectionManager connectionManager, String destinationName) throws Exception{
    	try {
    		IIntegrationServerClient isServerClient = connectionManager.getConnectionToIS(logicServer);
        	IData pipeline = IDataFactory.create();
        	IDataCursor cursor = pipeline.getCursor();
        	cursor.insertAfter("aliasName", connectionAlias);
        	cursor.insertAfter("queueName", destinationName);
        	cursor.insertAfter("sharedState", true);
        	cursor.insertAfter("sharedStateOrdering", false);
        	cursor.insertAfter("priorityOrdering", false);
        	cursor.insertAfter("override", false);
        	isServerClient.clearCache();
        	isServerClient.invoke("wm.server.jms", "createQueue", pipeline);
    	} catch (IntegrationServerConnectionException e) {
    		// Only connection exceptions are caught. When the message carries the "exists" code, a
    		// note is printed; otherwise the exception is rethrown.
    		if(e.getMessage() != null && e.getMessage().contains(QUEUE_EXISTS_CODE)) {
    			// An existing queue counts as success. Other connection exceptions are rethrown,
    			// and exceptions of other types propagate as they are.
    			System.out.println("Queue already exists");
    		} else {
    			throw e;
    		}
    	}
    }
    
    /**
     * Returns everything after the first '@'; with no '@', indexOf is -1, so the whole URL is
     * returned.
     */
    private static String getBrokerHost(String providerUrl) {
    	
    	// broker host and port
        String brokerHost = providerUrl.substring(providerUrl.indexOf('@') + 1);
        
        return brokerHost;
    }
    
    /**
     * Takes the text between "://" and the first '@' without the checks made in extractBrokerName,
     * so a URL with no '@' makes substring throw.
     */
    private static String getBrokerName(String providerUrl) {

    	//broker name
        String brokerName = providerUrl.substring(providerUrl.indexOf("://") + 3, providerUrl.indexOf('@'));
        
        return brokerName;
    }
}
