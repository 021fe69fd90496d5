/*
 * Forwards comm-link events (link down, link error, reconnect) for one server connection to a
 * single static IServerEventListener shared by all instances. Each callback passes the connection
 * and this listener, so the handler can read and update the per-link flags: connected,
 * disconnecting and the old internal version. If no handler has been set, the events are dropped.
 */
package com.talrero.process.generatortool.server;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;

public class ServerLinkListener implements ILinkListener
{
	/**
	 * &nbsp;[public] setServerEventListener<br>
	 *<br>
	 * @param listener
	 */
	public static void setServerEventListener(IServerEventListener listener) {
		// Replaces the handler for every instance at once, including those already attached to
		// links.
		ServerLinkListener.serverEventListener = listener;
	}
	
	private static  IServerEventListener serverEventListener = null;
	private  ServerConnection server;
	private boolean isConnected = false;
	private boolean disconnecting = false;
	
	/**
	 * Holds -1 until a caller stores a value through the setter.
	 */
	private int oldServerInternalVersion = -1;
	
	public ServerLinkListener(ServerConnection server)
	{
		this.server = server;
	}

	
	/* (non-Javadoc)
	 * @see com.wm.io.comm.ILinkListener#linkDown()
	 */
	public void linkDown() {
		// The null check keeps events from failing before a handler is set.
		if(serverEventListener != null)
			serverEventListener.linkDown(server, this);
	}
			
	
	/* (non-Javadoc)
	 * @see com.wm.io.comm.ILinkListener#linkError(com.wm.io.comm.CommException)
	 */
	public void linkError(CommException exception) {
		if(serverEventListener != null)
			serverEventListener.linkError(server, exception, this);
	}
				
	
	/* (non-Javadoc)
	 * @see com.wm.io.comm.ILinkListener#linkReconnect()
	 */
	public void linkReconnect() {
		if(serverEventListener != null)
			serverEventListener.linkReconnect(server, this);
	}

	/**
	 * &nbsp;[public] isConnected<br>
	 *<br>
	 * @return
	 */
	public boolean isConnected() {
		return isConnected;
	}


	/**
	 * &nbsp;[public] setConnected<br>
	 *<br>
	 * @param isConnected
	 */
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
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
	public int getOldServerInternalVersion() {
		return oldServerInternalVersion;
	}

	public void setOldServerInternalVersion(int oldServerInternalVersion) {
		this.oldServerInternalVersion = oldServerInternalVersion;
	}
	
}
