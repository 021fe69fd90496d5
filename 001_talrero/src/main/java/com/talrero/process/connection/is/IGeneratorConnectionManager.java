/*
 * Contract for getting integration server clients by logical server name, with two parallel pairs
 * of lookup and mapping methods.
 */
package com.talrero.process.connection.is;

import java.util.Properties;

public interface IGeneratorConnectionManager
{
    public IIntegrationServerClient getConnectionToIS(String logicalServerName) throws IntegrationServerConnectionException; 
    public Properties getLogicaltoPhysicalMapList();
    /**
     * Counterpart of getConnectionToIS, paired with getOldLogicaltoPhysicalMapList.
     */
    public IIntegrationServerClient getConnectionToOldIS(String logicalServerName) throws IntegrationServerConnectionException; 
    public Properties getOldLogicaltoPhysicalMapList();
}
