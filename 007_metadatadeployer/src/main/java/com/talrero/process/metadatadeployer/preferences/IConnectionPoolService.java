/*
 * Web service contract, proxied through WSClient, that returns a named connection pool's JDBC
 * settings.
 */
package com.talrero.process.metadatadeployer.preferences;

import com.talrero.process.db.common.JdbcDriverInfo;

public abstract interface IConnectionPoolService
{
  public abstract JdbcDriverInfo getConnectionPoolParameters(String poolAlias);
  
  public abstract boolean pingService();
}
