/*
 * Extends the platform's server event listener with callbacks for a connection's link going down,
 * failing with a CommException, reconnecting and delivering a message. Each callback receives the
 * ServerConnection together with its link listener or shutdown handler.
 */
package com.talrero.process.generatortool.server;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;

public interface IServerEventListener extends com.softwareag.is.core.iscomm.server.IServerEventListener {

  public abstract void linkDown(ServerConnection connection, ServerLinkListener linkListener);

  public abstract void linkError(ServerConnection connection, CommException exception, ServerLinkListener linkListener);

  public abstract void linkReconnect(ServerConnection connection, ServerLinkListener linkListener);

  public abstract void handleMessage(ServerConnection connection, ILink link, IMessage message, ServerShutdownHandler shutdownHandler);

}
