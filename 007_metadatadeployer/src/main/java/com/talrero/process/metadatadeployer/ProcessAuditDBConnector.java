/*
 * Returns stage definition rows for a process key and model version by building a new JDBC
 * connection object, on every call, from the database properties held by the shared preference
 * util.
 */
package com.talrero.process.metadatadeployer;

import com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferenceUtil;
import com.talrero.process.properties.util.IProcessAuditDBConnector;

import java.sql.ResultSet;

public class ProcessAuditDBConnector implements IProcessAuditDBConnector {

	public ResultSet getStageDefinitions(String processKey, String modelVersion) {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		return jdbcConn.getStageDefinitionsData(processKey, modelVersion);
	}

}
