/*
 * Wraps "wm.server.ws" and related server services used for web service descriptors. These cover
 * creating descriptors from WSDL or from existing services, producing WSDL, listing endpoints,
 * SOAP handlers and universal names, and refreshing connectors. Most methods invoke one service
 * through gServFacade and return one key from its reply. createWSDL2WSD also formats the reply's
 * warnings and appends them to the details field, which getDetails exposes. getWSDEndpoints merges
 * consumer and provider endpoints into one map keyed by lowercase transport type.
 */
package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultWSDAPI extends AbstractServerAPI {
	/**
	 * Warning text builds up across calls to createWSDL2WSD and is never cleared here. Only
	 * setDetails replaces it.
	 */
	private String details = "";
	public DefaultWSDAPI() {
	}

	
	/**
	 * This method executes the wsdl2wsd IS service to create a WSD
	 */
	public Object[] createWSDL2WSD (IData in) throws Exception {
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "wsdl2wsd", in);
		// The reply's "wsdList" is returned as is, whatever the warnings contain.
		Object[] wsdCreated = (Object[])IDataUtil.get(out.getCursor(),"wsdList");
		Object wsdWarnings = IDataUtil.get(out.getCursor(),"warnings");
		String msg = "Warning";
		String separator = "\n";
		
		// A HashSet collapses duplicate warnings, so repeated warnings are recorded once, in no
		// fixed order.
		if (wsdWarnings != null && wsdWarnings instanceof IData[]) {
			HashSet<String> warningsSet = new HashSet<String>();
			IData[] warnings = (IData[])wsdWarnings;
			String detail = null;
			for (IData warning:warnings) {
				detail = "";
				String identifier = IDataUtil.getString(warning.getCursor(), "identifier");
				// If the identifier contains a quote, only the text between the first and last
				// quote is kept; for example, Element "order" unresolved becomes order.
				if (identifier != null && identifier.indexOf('\"') != -1) {
					try {
						identifier = identifier.substring(identifier.indexOf('\"') + 1, identifier.lastIndexOf('\"'));
					} catch (Exception e) {
					}
				}
				String warningCode = IDataUtil.getString(warning.getCursor(), "warningCode");
				String warningMsg = IDataUtil.getString(warning.getCursor(), "warningMessage");
				// Missing parts are skipped; identifier "order", code "W12" and message "bad type"
				// give "order:W12-bad type".
				if (identifier != null) {
					detail += identifier + ":";
				}
				if (warningCode != null) {
					detail += warningCode + "-";
				}
				if (warningMsg != null) {
					detail += warningMsg;
				}
				warningsSet.add(detail);
			}
			Iterator<String> iter = warningsSet.iterator();
			while (iter.hasNext()) {
				// Each distinct warning is appended to details, followed by a newline.
				details += iter.next() + separator;
			}
		}
		return wsdCreated;		
	}

	public Map<String,List<Map<String,String>>> getWSDEndpoints() throws Exception {
		// Maps a lowercase transport type, such as "http", to a list of endpoint maps. Each map
		// holds the alias, the direction flag, the transport type, host and port.
		Map<String,List<Map<String,String>>> endpointsMap = new HashMap<String,List<Map<String,String>>>();
		IData in = IDataFactory.create(); //NOTE: no input is required
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "listAllConsumerEndpoints", in);
		IData[] consumerEndpoints = (IData[])IDataUtil.get(out.getCursor(),"endpoints");
		// Consumer endpoints are marked as not inbound and provider endpoints as inbound. Both
		// lists are added into the same map, so one transport's list can hold both kinds.
		collectEndpointData(consumerEndpoints,endpointsMap, false);
		
		out = gServFacade.invoke("wm.server.ws", "listAllProviderEndpoints", in);
		IData[] providerEndpoints = (IData[])IDataUtil.get(out.getCursor(),"endpoints");
		collectEndpointData(providerEndpoints,endpointsMap,true);
		
		return endpointsMap;
	}
	
	public IData[] getAllProviderEndpoints() throws Exception{
		IData in = IDataFactory.create(); //NOTE: no input is required
		IData out = null;
		
		out = gServFacade.invoke("wm.server.ws", "listAllProviderEndpoints", in);
		Object object=IDataUtil.get(out.getCursor(),"endpoints");
		IData[] endpoints=null;
		// If the reply has no endpoint array, an empty array is returned instead of null.
		if(object instanceof IData[])
			endpoints=(IData[])object;
		else{
			endpoints=new IData[0];
		}
		
		return endpoints;
	}

	
	public IData[] getAllConsumerEndpoints() throws Exception{
		IData in = IDataFactory.create(); //NOTE: no input is required
		IData out = null;
		
		out = gServFacade.invoke("wm.server.ws", "listAllConsumerEndpoints", in);
		Object object=IDataUtil.get(out.getCursor(),"endpoints");
		IData[] endpoints=null;
		// Same fallback as the provider list: anything other than an IData array becomes an empty
		// array.
		if(object instanceof IData[])
			endpoints=(IData[])object;
		else{
			endpoints=new IData[0];
		}
		
		return endpoints;
	}
	
	/**
	 * A null or empty endpoint array leaves the map unchanged.
	 */
	private void collectEndpointData(IData[] endpoints, Map<String,List<Map<String, String>>> endpointsMap, boolean isInbound) {
		if (endpoints == null || endpoints.length == 0) {
			return;
		}
		for (int i=0; i<endpoints.length;i++) {
			IData data = endpoints[i];
			Map<String,String> dataMap = new HashMap<String,String>();
			IDataCursor cursor = data.getCursor();
			String transPortType = null; 
			// An endpoint without an "alias" key adds nothing, because its transport type stays
			// null.
			if (cursor.first("alias")) {
				String aliasName =  (String)cursor.getValue();
				dataMap.put(WSD_IS_INBOUND, Boolean.toString(isInbound));
				dataMap.put("alias", aliasName);
				// The cursor searches forward from the alias position, so "transportInfo" is found
				// only if it comes after "alias".
				if (cursor.next("transportInfo")) {
					Object valueObject = cursor.getValue();
					if (valueObject instanceof IData) {
						IData obj = (IData) valueObject;
						transPortType = IDataUtil.getString(obj.getCursor(), "transportType");
						dataMap.put("transportType", transPortType.toLowerCase());
						dataMap.put("host", IDataUtil.getString(obj.getCursor(), "host"));
						dataMap.put("port", IDataUtil.getString(obj.getCursor(), "port"));
					}
				}					
			}
			cursor.destroy();
			// Only endpoints whose transportInfo is an IData document carrying a transport type
			// reach the map. Lowercasing the key puts "HTTP" and "http" in the same list.
			if (transPortType != null) {
				transPortType = transPortType.toLowerCase();
				List<Map<String, String>> endpointList = endpointsMap.get(transPortType);
				if (endpointList == null) {
					endpointList = new ArrayList<Map<String, String>>();
				}
				endpointList.add(dataMap);
				// Putting the list back matters only when it was just created; an existing list
				// has already been changed in place.
				endpointsMap.put(transPortType, endpointList);
			}
		}
		return;
	}
	
	public IData[] getWSDEndpoints1() throws Exception {
		IData in = IDataFactory.create(); //NOTE: no input is required
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "listEndpoints", in);
		// Returns the raw "endpoints" value from "listEndpoints", which may be null.
		IData[] endpoints = (IData[])IDataUtil.get(out.getCursor(),"endpoints");
		return endpoints;		
	}
	
	/**
	 * This method executes the is2wsd IS service to create a WSD
	 */
	public Object[] createIS2WSD (IData in) throws Exception {
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "is2wsd", in);
		// Like createWSDL2WSD, but the reply's warnings are not read and details is left
		// unchanged.
		Object[] wsdCreated = (Object[])IDataUtil.get(out.getCursor(),"wsdList");
		return wsdCreated;		
	}
	
	public IData[] getSOAPHandlersList(IData in) throws Exception {
		IData out = null;
		out = gServFacade.invoke("wm.server.soap", "listJAXHandlers", in);
		// The reply key is capitalised as "Handlers".
		IData[] handlers = (IData[])IDataUtil.get(out.getCursor(),"Handlers");
		return handlers;
	}
	
	public IData[] getAllUniversalNames() throws Exception {
		IData in = IDataFactory.create(); //NOTE: no input is required
		IData out = null;
		out = gServFacade.invoke("pub.universalName", "listAll", in);
		// Returns the "names" array from "pub.universalName" "listAll", with no null fallback.
		IData[] universalNames = (IData[])IDataUtil.get(out.getCursor(),"names");
		return universalNames;
	}
	
	/***
	 * This method executes the refreshWSConnectors IS service
	 */
	public String[] refreshWebServiceConnectors (IData input) throws Exception {
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "refreshWSConnectors", input);
		// The reply's "wsdList" is cast to a String array here, while the creation methods return
		// it as Object[].
		String[] wsdlist = (String[]) IDataUtil.get(out.getCursor(),"wsdList");
		return wsdlist;
	}


	/***
	 * This method executes the wsd2wsdl IS service
	 */
	public String getWSDLString (IData in) throws Exception {
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "wsd2wsdl", in);
		// Calls the same "wsd2wsdl" service as wsd2wsdl and reads the same "wsdlString" key.
		String wsdlString = (String) IDataUtil.get(out.getCursor(), "wsdlString");
		return wsdlString;
		
	}
	
	/***
	 * This method executes the getServerName IS service
	 */
	public String getServerName() throws Exception {
		IData in = IDataFactory.create();
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "getServerName", in);
		// The host is read from the reply key "serverhost".
		String serverName = (String) IDataUtil.get(out.getCursor(), "serverhost");
		return serverName;
	}
	
	public String getDetails() {
		return details;
	}
	
	public void setDetails(String details) {
		// Setting this to an empty string clears the warnings gathered by createWSDL2WSD.
		this.details = details;
	}
	
	/***
	 * This method executes the wsd2wsdl IS service
	 */
	public String wsd2wsdl(IData in) throws Exception {
		IData out = null;
		
		out = gServFacade.invoke("wm.server.ws", "wsd2wsdl", in);
		String wsdlString = (String)IDataUtil.get(out.getCursor(),"wsdlString");
		
		return wsdlString;
	}
	
	/***
	 * This method executes the getMatchingDocumentsForHandlers IS service to retrieve the names of the documents that match the specified SOAP handlers
	 */
	public String[] getMatchingDocumentsForHandlers(IData input) throws Exception {
		IData out = null;
		out = gServFacade.invoke("wm.server.ws", "getMatchingDocumentsForHandlers", input);
		// Returns the reply's "nodeNameList" as is, which may be null.
		String[] nodeNameList = (String[])IDataUtil.get(out.getCursor(), "nodeNameList");
		return nodeNameList;
	}



	/**
	 * Key in each endpoint map built by collectEndpointData, holding "true" for provider endpoints
	 * and "false" for consumer endpoints.
	 */
	public static final String WSD_IS_INBOUND = "isInbound";
	
}
