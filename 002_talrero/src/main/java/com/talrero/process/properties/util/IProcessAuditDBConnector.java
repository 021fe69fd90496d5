package com.talrero.process.properties.util;

import java.sql.ResultSet;

/**
 * Reads process audit data from a named database.
 */
public interface IProcessAuditDBConnector {

	/**
	 * Gives the stage definitions of a process for display in the UI.
	 * @param alias
	 *            Database alias the result is fetched from
	 * @param portletName
	 *            Name of the portlet used to filter the result
	 */
	public ResultSet getStageDefinitions(String alias, String portletName);
}
