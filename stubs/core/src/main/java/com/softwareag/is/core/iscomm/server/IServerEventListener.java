// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.IServerEventListener: marker of
// listeners to server connection events (the project's subinterface declares the callbacks).
package com.softwareag.is.core.iscomm.server;

public interface IServerEventListener {
}
