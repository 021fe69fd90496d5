// Stand-in for the vendor's com.wm.io.comm.ILinkListener: told when the link to the server fails.
package com.wm.io.comm;

public interface ILinkListener {

    void linkDown();

    void linkError(CommException exception);

    void linkReconnect();
}
