/*
 * Queries a server through IntegrationServerClient for JMS connection aliases and destinations and
 * turns the replies into string tables for picker dialogs. Each public method gets a client from
 * getISClient, invokes a wm.server.jms service, and copies the fields of each returned IData
 * record into one row. Failures are printed rather than thrown.
 */
package com.talrero.process.properties.util;

import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.editor.properties.ui.Messages;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class JMSUtils {
	
	/**
	 * Localized column headings for the alias picker, in the order getJMSAliasListFromIS fills
	 * each row: alias, provider name, provider version, transaction type.
	 */
	public static final String JMS_ALIAS_PICKER_COLUMNS[] = { Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsConnectionAlias"),
				Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsProviderNames"),
				Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsProviderVersion"),
				Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsTransactionType") };
	/**
	 * Headings for the destination picker. Destination rows have one extra cell without a heading,
	 * at index 4, which holds the queue or topic name.
	 */
	public static final String JMS_DEST_PICKER_COLUMNS[] = { Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsDestinationName"),
				Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsDestinationType"),
				Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsSharedState"),
				Messages.getString("ReceiveSubscriptionPropertySection.Picker_JmsOrderBy") };

	/** Invokes "wm.server.jms:listDestinations"
	 */
	public static String[][] getJMSDestinationListFromIS(String lServer, String jmsAlias, boolean queuesOnly) {
		// Returns null when no client is found or the service reply is null. Queue rows come
		// first, then topic rows unless queuesOnly is set. Example: 2 queues and 3 topics give a
		// 5x5 table with the topics in rows 2 to 4; with queuesOnly the table is 2x5.
		String[][] destList = null;
		IData pipeline = IDataFactory.create();
		IntegrationServerClient client = getISClient(lServer);
		if (client == null)
			return null;
		try {
			IDataCursor inputCursor = pipeline.getCursor();
			inputCursor.insertAfter("aliasName", jmsAlias);
			pipeline = client.invoke("wm.server.jms", "listDestinations", pipeline);
			if (pipeline == null)
				return null;
			IData[] jmsQueues = null;
			IData[] jmsTopics = null;
			IDataCursor cursor = pipeline.getCursor();
			String destType = null;
			if (cursor.first("queues")) {
				destType = "Queue";
				jmsQueues = (IData[]) cursor.getValue();
				
			}
			if (cursor.first("topics")) {
				destType = "Topic";
				jmsTopics = (IData[]) cursor.getValue();
			}
			
			// The row count covers the queues, plus the topics only when queuesOnly is false. With
			// no queues and no topics the table is empty, not null.
			int destListLen = 0;
			if (jmsQueues != null && jmsQueues.length > 0) {
				destListLen = jmsQueues.length;
			}
			if (!queuesOnly) {
				if (jmsTopics != null && jmsTopics.length > 0) {
					destListLen += jmsTopics.length;
				}
			}
			destList = new String[destListLen][JMS_DEST_PICKER_COLUMNS.length + 1];
			if (jmsQueues != null && jmsQueues.length > 0) {
				destType = "Queue";
				for (int i=0; i<jmsQueues.length; i++) {
					String queueName = IDataUtil.getString(jmsQueues[i].getCursor(), "key");
					destList[i][0] = queueName;
					destList[i][1] = destType;
					String sharedState = IDataUtil.getString(jmsQueues[i].getCursor(), "sharedState");
					// A missing sharedState or sharedStateOrdering becomes an empty string, so
					// those cells are never null.
					if (sharedState != null)
						destList[i][2] = sharedState;
					else
						destList[i][2] = "";
					String sharedStateOrdering = IDataUtil.getString(jmsQueues[i].getCursor(), "sharedStateOrdering");
					if (sharedStateOrdering != null)
						destList[i][3] = sharedStateOrdering;
					else
						destList[i][3] = "";
					destList[i][4] = IDataUtil.getString(jmsQueues[i].getCursor(), "queueName");
				}
			}
			// With queuesOnly the table was sized for the queues alone, so the method returns
			// before any topic row is written.
			if (queuesOnly) {
				return destList;
			}
			if (jmsTopics != null && jmsTopics.length > 0) {
				destType = "Topic";
				int i = 0;
				// Topic rows start right after the last queue row, or at row 0 when the reply had
				// no queues.
				if (jmsQueues == null) i = 0;
				else i = jmsQueues.length;
				for (int j=0; i<destListLen && j<jmsTopics.length; i++, j++) {
					destList[i][0] = IDataUtil.getString(jmsTopics[j].getCursor(), "key");
					destList[i][1] = destType;
					String sharedState = IDataUtil.getString(jmsTopics[j].getCursor(), "sharedState");
					if (sharedState != null)
						destList[i][2] = sharedState;
					else
						destList[i][2] = "";
					String sharedStateOrdering = IDataUtil.getString(jmsTopics[j].getCursor(), "sharedStateOrdering");
					if (sharedStateOrdering != null)
						destList[i][3] = sharedStateOrdering;
					else
						destList[i][3] = "";
					destList[i][4] = IDataUtil.getString(jmsTopics[j].getCursor(), "topicName");
				}
			}
		}
		catch (Exception e) {
			// Any failure is printed and destList is returned as it stands: null if the failure
			// came before allocation, otherwise possibly partly filled.
			e.printStackTrace();
		}
		return destList;
	}
	
	/**
	 * Returns the client for the logical server, or null when the lookup throws. Callers treat
	 * null as no server and return null.
	 */
	private static IntegrationServerClient getISClient(String logicalServer){
		IntegrationServerClient isClient = null;
		if (isClient == null) {
			try {
				isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isClient;
	}

	
	/**
	 * Builds one row per alias from getConnectionAliasReport. Provider name, provider version and
	 * transaction type default to empty strings. Returns null when there is no client or the reply
	 * is null.
	 */
	public static String[][] getJMSAliasListFromIS(String lServer) {
		String[][] aliasList = null; 
		IData pipeline = IDataFactory.create();
		IntegrationServerClient client = getISClient(lServer);
		if (client == null)
			return null;
		try {
			pipeline = client.invoke("wm.server.jms", "getConnectionAliasReport", pipeline);
			if (pipeline == null)
				return null;
			IData[] jmsAliases = null;
			IDataCursor cursor = pipeline.getCursor();
			if (cursor.first("aliasDataList")) {
				jmsAliases = (IData[]) cursor.getValue();
			}
			// If the reply lacked aliasDataList, jmsAliases is still null here, so the length
			// access throws and the catch leaves aliasList null.
			aliasList = new String[jmsAliases.length][JMS_ALIAS_PICKER_COLUMNS.length];
			for (int i=0; i<jmsAliases.length; i++) {
				aliasList[i][0] = IDataUtil.getString(jmsAliases[i].getCursor(), "aliasName");
				String providerName = IDataUtil.getString(jmsAliases[i].getCursor(), "providerName");
				aliasList[i][1] = providerName==null ?"" : providerName;
				String providerVersion = IDataUtil.getString(jmsAliases[i].getCursor(), "providerVersion");
				aliasList[i][2] = providerVersion==null ? "" : providerVersion;
				String transactionType = IDataUtil.getString(jmsAliases[i].getCursor(), "transactionType");
				aliasList[i][3] = transactionType==null ? "" : transactionType;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return aliasList;
	}
}
