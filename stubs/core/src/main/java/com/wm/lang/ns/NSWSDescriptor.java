// Stand-in for the vendor's com.wm.lang.ns.NSWSDescriptor: a web service descriptor node with its
// binders.
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

import com.wm.lang.websvc.WSBinder;

public class NSWSDescriptor extends NSNode {

    private static final long serialVersionUID = 1L;

    public static final NSType TYPE = NSType.create("webServiceDescriptor");

    private final List<WSBinder> binders = new ArrayList<WSBinder>();

    public NSWSDescriptor(Namespace namespace, NSName name, NSPackage pkg) {
        super(namespace, name);
        this.nsPackage = pkg;
    }

    public NSType getNodeTypeObj() {
        return TYPE;
    }

    public WSBinder[] getBinders() {
        return binders.toArray(new WSBinder[binders.size()]);
    }
}
