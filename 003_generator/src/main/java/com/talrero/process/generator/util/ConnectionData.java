/*
 * Holds the connection settings for one server: server and port, user, whether the link is secure
 * or goes through a proxy, and the names and users of a plain and a secure proxy. Every field is
 * set only by a constructor and read through getters; there are no setters. Each shorter
 * constructor fills the omitted strings with the empty string and the omitted flags with false. As
 * a result, its getters return non-null strings whenever their own arguments are non-null.
 */
package com.talrero.process.generator.util;

import java.io.Serializable;

public class ConnectionData implements Serializable
{
    private String _serverAndPort;
    private String _user;
    private boolean _isSecure;
    private boolean _isProxy;
    private String _proxyName;
    private String _proxyUserName;
    private String _secureProxyName;
    private String _secureProxyUserName;
    /**
     * Static, so it is not part of the serialized state; it is the shared default for every string
     * field a constructor does not receive.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Leaves every string empty and both flags false, so no getter returns null for an instance
     * built here.
     */
    public ConnectionData()
    {
        _serverAndPort = EMPTY_STRING;
        _user = EMPTY_STRING;
        _isSecure = false;
        _isProxy = false;
        _proxyName = EMPTY_STRING;
        _proxyUserName = EMPTY_STRING;
        _secureProxyName = EMPTY_STRING;
        _secureProxyUserName = EMPTY_STRING;
    }

    /**
     * A null argument is stored as null; only the remaining fields get the empty-string defaults.
     */
    public ConnectionData(String aServerAndPort)
    {
        _serverAndPort = aServerAndPort;
        _user = EMPTY_STRING;
        _isSecure = false;
        _isProxy = false;
        _proxyName = EMPTY_STRING;
        _proxyUserName = EMPTY_STRING;
        _secureProxyName = EMPTY_STRING;
        _secureProxyUserName = EMPTY_STRING;
    }

    public ConnectionData(String aServerAndPort, String aUser)
    {
        _serverAndPort = aServerAndPort;
        _user = aUser;
        _isSecure = false;
        _isProxy = false;
        _proxyName = EMPTY_STRING;
        _proxyUserName = EMPTY_STRING;
        _secureProxyName = EMPTY_STRING;
        _secureProxyUserName = EMPTY_STRING;
    }

    /**
     * The flags are taken as given, but the proxy names and users stay empty even when isProxy or
     * isSecure is true.
     */
    public ConnectionData(String aServerAndPort, String aUser, boolean isSecure, boolean isProxy)
    {
        _serverAndPort = aServerAndPort;
        _user = aUser;
        _isSecure = isSecure;
        _isProxy = isProxy;
        _proxyName = EMPTY_STRING;
        _proxyUserName = EMPTY_STRING;
        _secureProxyName = EMPTY_STRING;
        _secureProxyUserName = EMPTY_STRING;
    }

    /**
     * Stores all eight arguments unchanged, with no check that the proxy fields agree with the
     * isProxy or isSecure flags.
     */
    public ConnectionData(String aServerAndPort, String aUser, boolean isSecure, boolean isProxy, String aProxyName, String aProxyUserName, String aSecureProxyName, String aSecureProxyUserName)
    {
        _serverAndPort = aServerAndPort;
        _user = aUser;
        _isSecure = isSecure;
        _isProxy = isProxy;
        _proxyName = aProxyName;
        _proxyUserName = aProxyUserName;
        _secureProxyName = aSecureProxyName;
        _secureProxyUserName = aSecureProxyUserName;
    }

    public String getServerAndPort()
    {
        return _serverAndPort;
    }

    public String getUser()
    {
        return _user;
    }

    /**
     * Returns the flag from construction; nothing in this class can change it later.
     */
    public boolean getIsSecure()
    {
        return (_isSecure);
    }

    public boolean getIsProxy()
    {
        return (_isProxy);
    }

    public String getProxyName()
    {
        return _proxyName;
    }

    public String getProxyUserName()
    {
        return (_proxyUserName);
    }
    
    public String getSecureProxyName()
    {
        return (_secureProxyName);
    }

    public String getSecureProxyUserName()
    {
        return (_secureProxyUserName);
    }
}
