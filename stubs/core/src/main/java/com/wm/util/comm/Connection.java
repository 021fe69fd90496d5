// Stand-in for the vendor's com.wm.util.comm.Connection: an opened link; creating it connects the link.
package com.wm.util.comm;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;

public class Connection {

    private final ILink link;

    public Connection(ILink link) throws CommException {
        this.link = link;
        link.connect();
    }

    public ILink getLink() {
        return link;
    }
}
