package com.talrero.process.generator.util;

import java.io.Serializable;

/**
 * Serializable holder for the passwords that go with a ConnectionData: the server password and the
 * passwords of the proxy and the secure proxy. Every value is fixed at construction.
 */
public class PasswordData implements Serializable
{
    /**
     * Assigned only in the constructor and never changed afterwards.
     */
    private String _password;
    private String _proxyPassword;
    private String _secureProxyPassword;

    /**
     * Any of the three may be null; nothing here checks them.
     */
    public PasswordData(String aPassword, String aProxyPassword, String aSecureProxyPassword)
    {
        _password = aPassword;
        _proxyPassword = aProxyPassword;
        _secureProxyPassword = aSecureProxyPassword;
    }

    public String getPassword()
    {
        return _password;
    }

    public String getProxyPassword()
    {
        return _proxyPassword;
    }

    public String getSecureProxyPassword()
    {
        return _secureProxyPassword;
    }
}
