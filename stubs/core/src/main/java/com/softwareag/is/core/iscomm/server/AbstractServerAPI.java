// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.AbstractServerAPI: common base of
// the server API wrappers (the project's subclasses hold the connection themselves).
package com.softwareag.is.core.iscomm.server;

public abstract class AbstractServerAPI {
}
