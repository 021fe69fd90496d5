// Stand-in for the vendor's com.wm.lang.ns.Namespace: the server namespace seen from the client:
// look up nodes and invoke services.
package com.wm.lang.ns;

import com.wm.data.IData;

public interface Namespace {

    NSNode getNode(NSName name);

    IData invoke(NSService service, IData input) throws Exception;
}
