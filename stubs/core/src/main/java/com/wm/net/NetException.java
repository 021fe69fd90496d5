// Stand-in for the vendor's com.wm.net.NetException: a network failure (host unknown, nothing
// listening on the port, connection lost).
package com.wm.net;

import java.io.IOException;

public class NetException extends IOException {

    private static final long serialVersionUID = 1L;

    public NetException(String message, Throwable cause) {
        super(message, cause);
    }
}
