// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.IServerNamespaceNode: an IDE
// entry for a namespace node, with its name and package.
package com.softwareag.is.core.iscomm.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;

public interface IServerNamespaceNode {

    NSName getNSName();

    NSPackage getNSPackage();
}
