/*
 * Gets an integration server client by logical server name, and reports a failure as
 * IntegrationServerConnectionException.
 */
package com.talrero.process.connection.is;

import java.util.Properties;

public interface IIntegrationServerConnectionManager {

	public abstract IIntegrationServerClient getConnectionToIS(String logicalServerName) throws IntegrationServerConnectionException; 
	public abstract Properties getLogicaltoPhysicalMapList();

}
