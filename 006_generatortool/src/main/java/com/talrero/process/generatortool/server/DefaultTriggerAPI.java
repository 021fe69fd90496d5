/*
 * Reports JMS connection details by calling "wm.server.jms" "getConnectionMetaDataReport". With an
 * "aliasName" input it yields one connection's transaction type; with empty input it yields the
 * list of all connections, which is turned into a sorted string table.
 */
package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class DefaultTriggerAPI extends AbstractServerAPI {
	
	public DefaultTriggerAPI() {
	}
	
	public boolean isJMSTriggerConfigured() throws Exception {
		// Answers true without contacting the server.
		return true;
	}
	
	public int getJMSTransactionType(String alias) throws Exception {
		IData inData = IDataFactory.create();
		IDataUtil.put(inData.getCursor(), "aliasName", alias);
		IData out = null;	
		out = gServFacade.invoke("wm.server.jms", "getConnectionMetaDataReport", inData);
		// When the reply has no "transactionType", 0 is returned.
		int type = IDataUtil.getInt(out.getCursor(), "transactionType", 0);
		return type;
	}
	
	/**
	 * Each row holds four columns in the order alias, provider name, provider version and
	 * transaction label, and rows are ordered by "aliasName".
	 */
	public String[][] getJMSConnectionAliasList() {
		final int ALIAS = 0;
		final int PROVIDER = 1;
		final int VERSION = 2;
		final int TYPE = 3;
		// Indexed by the numeric transaction type: 0 gives "NO TRANSACTION", 1 gives "LOCAL
		// TRANSACTION" and 2 gives "XA TRANSACTION".
		String[] transactions = {"NO TRANSACTION", "LOCAL TRANSACTION", "XA TRANSACTION"};
		IData inData = IDataFactory.create();
		IData out = null;		
		try {
			out = gServFacade.invoke("wm.server.jms", "getConnectionMetaDataReport", inData);
		} catch (Exception e) {
			// A failed call is passed on with its original cause.
			throw new RuntimeException(e);
		}
		IData[] aliasList = IDataUtil.getIDataArray(out.getCursor(), "metaDataList");
		aliasList = IDataUtil.sortIDataArrayByKey(aliasList, "aliasName", 0, false);
		String[][] connectionList = new String[aliasList.length][4];
		for (int i = 0; i < aliasList.length; i++) {
			IData data = aliasList[i];
			IDataCursor cur = data.getCursor();
			connectionList[i][ALIAS] = IDataUtil.getString(cur, "aliasName");
			connectionList[i][PROVIDER] = IDataUtil.getString(cur, "providerName");
			connectionList[i][VERSION] = IDataUtil.getString(cur, "providerVersion");
			// A row without a type defaults to 0 and so is labelled "NO TRANSACTION".
			int transactionType = IDataUtil.getInt(cur, "transactionType", 0);
			connectionList[i][TYPE] = transactions[transactionType];
		}
		return connectionList;
	}
	
}
