/*
 * Builds the URL of an event's .xsd asset from the hostname in the store's connection parameters.
 */
package com.talrero.process.properties.util;

import com.softwareag.metadata.eclipse.StoreFactory;

import java.net.URISyntaxException;
import java.util.Map;

public class CentrasiteUtils {
	
	static String CS_INO_DAV =  "/ino:dav/ino:dav/projects/WSDL/uddi_";
	
	public static String getCSAssetURL(String csUDDI, String eventName) {
		String assetUrl = null;
		try {
			// csUDDI must have at least five characters, because its first five are dropped. The
			// result is host, then CS_INO_DAV, then the rest of csUDDI, then /eventName.xsd.
			assetUrl = getCsHostNPort()+CS_INO_DAV+csUDDI.substring(5)+"/"+eventName+".xsd";
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return assetUrl;
	}
	
	
	public static String getCsHostNPort()  throws URISyntaxException{
		String host = null;
		try
		{
			Map connMap = StoreFactory.getConnectionParameters();
			host = (String)connMap.get("centrasite.hostname");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return host;
	}
	
}
