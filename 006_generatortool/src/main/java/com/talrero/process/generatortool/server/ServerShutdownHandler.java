package com.talrero.process.generatortool.server;

import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;

/**
 * Passes each message received on a server link, together with the link, the owning connection and
 * this handler, to one static IServerEventListener; messages are dropped while none is set. The
 * disconnecting flag is per handler, left for that listener or other callers to set and read.
 */
public class ServerShutdownHandler implements IMessageHandler {

	/**
	 * &nbsp;[public] setServerEventListener<br>
	 *<br>
	 * @param listener
	 */
	public static void setServerEventListener(IServerEventListener listener) {
		// Static, so it replaces the listener used by every handler instance.
		ServerShutdownHandler.serverEventListener = listener;
	}
	
	private static IServerEventListener serverEventListener = null;
	private ServerConnection server;
	private boolean disconnecting = false;

	public ServerShutdownHandler(ServerConnection server) {
		this.server = server;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.io.comm.IMessageHandler#handleMessage(com.wm.io.comm.ILink,
	 *      com.wm.io.comm.IMessage)
	 */
	public void handleMessage(ILink link, IMessage message) {
		if(serverEventListener != null)
			serverEventListener.handleMessage(server, link, message, this);
	}

	/**
	 * &nbsp;[public] isDisconnecting<br>
	 *<br>
	 * @return
	 */
	public boolean isDisconnecting() {
		return disconnecting;
	}

	/**
	 * &nbsp;[public] setDisconnecting<br>
	 *<br>
	 * @param disconnecting
	 */
	public void setDisconnecting(boolean disconnecting) {
		this.disconnecting = disconnecting;
	}

}
