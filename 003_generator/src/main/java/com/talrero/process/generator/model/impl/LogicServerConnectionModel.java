/*
 * Carries the settings for connecting to a logic server: host, port, user and password, optional
 * proxy and secure-proxy names with their user names and passwords, a token, a signature, a broker
 * host and name, and a server name. Each property is a plain field with a getter and a setter,
 * with no checks or conversion. writeObject prints the whole bean as XML to standard output.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicServerConnectionModel;

import java.beans.XMLEncoder;

public class LogicServerConnectionModel implements
		ILogicServerConnectionModel
{
	
	private String _host;
	/**
	 * The port is kept as a String, so no range or number check happens here.
	 */
	private String _port;
	private String _user;
	private String _proxyName;
	private String _proxyUserName;
	/**
	 * The secure-proxy settings form a separate set from the plain proxy settings; nothing here
	 * ties either set to the isSecure or isProxy flags.
	 */
	private String _secureProxyUserName;
	private String _password;
	private String _proxyPassword;
	private String _secureProxyPassword;
	private String _token;
	private String _signature;
	private String _secureProxyName;
	/**
	 * The two flags are Boolean objects, so they read as null, not false, until set; unboxing a
	 * null into a boolean throws NullPointerException.
	 */
	private Boolean _isSecure;
	private Boolean _isProxy;
	/**
	 * Broker host, broker name and server name are independent strings; none of them is derived
	 * from host.
	 */
	private String _brokerhost;
	private String _brokername;
	private String _servername;
	
	@Override
	public void setHost(String host)
	{
		_host = host;
	 
	}
	@Override
	public String getHost()
	{
		return _host ;
	}
	@Override
	public void setPort(String port)
	{
		_port = port;
	 
	}
	@Override
	public String getPort()
	{
		return _port;
	}
	@Override
	public void setUser(String user)
	{
		_user = user;
	 
	}
	@Override
	public String getUser()
	{
		return _user ;
	}

		
	@Override
	public void setIsSecure(Boolean isSecure)
	{
		_isSecure = isSecure;
	 
	}
	  
	@Override
	public Boolean getIsSecure( )
	{
		return _isSecure;
	}

	@Override
	public void setIsProxy(Boolean isProxy)
	{
		_isProxy = isProxy;
	 
	}
	 
	@Override
	public Boolean getIsProxy( )
	{
		return _isProxy;
	}

	
	@Override
	public void setProxyName(String proxyName)
	{
		_proxyName = proxyName;
	 
	}
 
	@Override
	public String getProxyName( )
	{
		return _proxyName;
	}
	@Override
	public void setProxyUserName(String proxyUserName)
	{
		_proxyUserName = proxyUserName;
	 
	}
	@Override
	public String getProxyUserName( )
	{
		return _proxyUserName;
	}
 

	@Override
	public void setSecureProxyName(String secureProxyName)
	{
		_secureProxyName = secureProxyName;
	 
	}
	
	@Override
	public String getSecureProxyName( )
	{
		return _secureProxyName;
	}
	@Override
	public void setSecureProxyUserName(String secureProxyUserName)
	{
		_secureProxyUserName = secureProxyUserName;
	 
	}
	@Override
	public String getSecureProxyUserName( )
	{
		return _secureProxyUserName;
	}
 
	@Override
	public void setPassword(String password)
	{
		_password = password;
	 
	}
	@Override
	public String getPassword( )
	{
		return _password;
	}	
	@Override
	public void setProxyPassword(String proxyPassword)
	{
		_proxyPassword = proxyPassword;
	 
	}
	@Override
	public String getProxyPassword( )
	{
		return _proxyPassword;
	}
	@Override
	public void setSecureProxyPassword(String secureProxyPassword)
	{
		_secureProxyPassword = secureProxyPassword;
	 
	}
	@Override
	public String getSecureProxyPassword( )
	{
		return _secureProxyPassword;
	}
	@Override
	public void setToken(String token)
	{
		_token = token;
	 
	}
	@Override
	public String getToken( )
	{
		return _token;
	}
	@Override
	public void setSignature(String signature)
	{
		_signature = signature;
	 
	}
	@Override
	public String getSignature( )
	{
		return _signature;
	}
		
	@Override
	public void setBrokerhost(String brokerhost)
	{
		_brokerhost = brokerhost;	 
	}
	@Override
	public String getBrokerhost( )
	{
		return _brokerhost;
	}
	@Override
	public void setBrokername(String brokername)
	{
		_brokername = brokername;	 
	}
	@Override
	public String getBrokername( )
	{
		return _brokername;
	}

	
	@Override
	public void setServername(String servername)
	{
		_servername = servername;
	 
	}
	@Override
	public String getServername( )
	{
		return _servername;
	}

	@Override
	public void writeObject()
	{

		XMLEncoder encoder = null;
		encoder = new XMLEncoder(System.out);
		// XMLEncoder reads the bean through its public getter and setter pairs and writes each
		// property whose value differs from a freshly constructed instance; flush sends the XML to
		// standard output before the method returns.
		encoder.writeObject(this);
		encoder.flush();
	}

	
}
