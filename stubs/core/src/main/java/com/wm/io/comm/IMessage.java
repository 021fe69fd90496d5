// Stand-in for the vendor's com.wm.io.comm.IMessage: a message the server sends to the client
// without a request of its own (for example an event answered to waitForEvent).
package com.wm.io.comm;

public interface IMessage {
}
