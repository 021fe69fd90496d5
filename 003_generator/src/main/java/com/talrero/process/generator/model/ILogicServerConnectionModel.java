/*
 * Holds what is needed to reach a logic server. That covers host, port and user, a secure flag,
 * and a proxy flag with plain and secure proxy names, user names and passwords. It also holds a
 * token, a signature, a broker host, a broker name and a server name, and writeObject persists
 * them.
 */
package com.talrero.process.generator.model;

public interface ILogicServerConnectionModel {

	public void setHost(String host);

	public String getHost();

	/**
	 * The port is kept as a String, so any parsing or range check falls to the caller.
	 */
	public void setPort(String port);

	public String getPort();

	public void setUser(String user);

	public String getUser();

	/**
	 * The secure and proxy flags are Boolean objects; if a getter returns null, unboxing it to
	 * boolean throws a NullPointerException.
	 */
	public void setIsSecure(Boolean isSecure);

	public Boolean getIsSecure();

	public void setIsProxy(Boolean isProxy);

	public Boolean getIsProxy();

	public void setProxyName(String logicServerProxyName);

	public String getProxyName();

	public void setProxyUserName(String logicServerProxyUser);

	public String getProxyUserName();

	public void setSecureProxyName(String logicServerSecureProxyName);

	public String getSecureProxyName();

	public void setSecureProxyUserName(String logicServerSecureProxyUser);

	public String getSecureProxyUserName();

	public void setPassword(String password);

	public String getPassword();

	public void setProxyPassword(String logicProxyServerPassword);

	public String getProxyPassword();

	public void setSecureProxyPassword(String logicSecureProxyServerPassword);

	public String getSecureProxyPassword();

	public void setToken(String token);

	public String getToken();

	public void setSignature(String signature);

	public String getSignature();

	public void setBrokerhost(String brokerHost);

	public String getBrokerhost();

	public void setBrokername(String brokerName);

	public String getBrokername();

	public void setServername(String serverName);

	public String getServername();
	
	public void writeObject();

}
