// Stand-in for the vendor's com.wm.util.comm.LinkParameters: where a link goes (host, port, secure
// or not, proxy) and with which credentials (its security context).
package com.wm.util.comm;

import com.wm.driver.comm.b2b.WmSecurityContext;

public class LinkParameters {

    private final String host;
    private final int port;
    private final boolean secure;
    private final WmSecurityContext securityContext;

    public LinkParameters(String host, int port, boolean secure, WmSecurityContext securityContext) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.securityContext = securityContext;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }

    public WmSecurityContext getSecurityContext() {
        return securityContext;
    }
}
