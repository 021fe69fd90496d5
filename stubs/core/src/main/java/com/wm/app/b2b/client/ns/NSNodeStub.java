// Stand-in for the vendor's com.wm.app.b2b.client.ns.NSNodeStub: a light entry for a namespace node
// as listed by Query.getNodeStubs: its name, package and node type only.
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

public class NSNodeStub extends NSNode {

    private static final long serialVersionUID = 1L;

    private final NSType type;

    public NSNodeStub(NSName name, NSPackage pkg, NSType type) {
        this.nsName = name;
        this.nsPackage = pkg;
        this.type = type;
    }

    public NSType getNodeTypeObj() {
        return type;
    }
}
