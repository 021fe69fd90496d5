// Stand-in for the vendor's com.wm.driver.comm.b2b.WmConnectionParms: the settings of a server
// connection: "host:port", transport type (1 HTTP, 2 HTTPS, 3 socket), secure flag.
package com.wm.driver.comm.b2b;

import com.wm.util.comm.LinkParameters;

public abstract class WmConnectionParms {

    protected String host;
    protected int port;
    protected boolean secure;

    /** Splits "host:port"; without a port 5555 is taken. */
    protected WmConnectionParms(String hostAndPort) {
        int colon = hostAndPort == null ? -1 : hostAndPort.lastIndexOf(':');
        if (colon < 0) {
            host = hostAndPort;
            port = 5555;
        } else {
            host = hostAndPort.substring(0, colon);
            port = Integer.parseInt(hostAndPort.substring(colon + 1).trim());
        }
    }

    public abstract int getTransportType();

    public boolean isSecure() {
        return secure;
    }

    public abstract LinkParameters getLinkParameters();
}
