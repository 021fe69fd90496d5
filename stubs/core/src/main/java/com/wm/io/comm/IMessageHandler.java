// Stand-in for the vendor's com.wm.io.comm.IMessageHandler: receives server messages for a service.
package com.wm.io.comm;

public interface IMessageHandler {

    void handleMessage(ILink link, IMessage message);
}
