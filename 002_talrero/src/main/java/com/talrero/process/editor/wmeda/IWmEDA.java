package com.talrero.process.editor.wmeda;

import com.softwareag.is.core.iscomm.server.IServerConnection;

/**
 * Operations for event types, JNDI destinations and NS records built from EDA events.
 */
public interface IWmEDA {

	/**
	 * get Event Type NSName
	 * 
	 * @param eventTypeNsName
	 * @param key
	 */

	public String getEventTypeNSValue(String eventTypeNsName, String key);

	/**
	 * get Event QName
	 * 
	 * @param uriNS
	 */
	public String getEventQName(String uriNS);

	/**
	 * create Event Types, Put Folder & Resourse browser under JNDI name
	 * 
	 * @param c
	 * @param jndiConnectionName
	 * @param created
	 * @param folderName
	 * @throws Exception
	 */

	public void createEventType(IServerConnection c, String jndiConnectionName,
			String created, String folderName) throws Exception;

	/**
	 * create JNDI destination
	 * 
	 * @param filename
	 *            - Path of the file where the destinations need to be created.
	 * @param data
	 */
	public void createJNDIDestination(String filename, String data)
			throws Exception;

	/**
	 * create pub sub information to NSRecord
	 * 
	 * @param eventTypeNsName
	 * @param appName
	 * @param jndiConnectionName
	 * @param destination
	 */
	public String createNSRecordFromEDAEvent(String eventTypeNsName,
			String appName, String jndiConnectionName, String destination);

	/**
	 * delete eventType
	 * @param appName
	 * @param folderName
	 */
	public void deleteEventFolder(String appName, String folderName);
}
