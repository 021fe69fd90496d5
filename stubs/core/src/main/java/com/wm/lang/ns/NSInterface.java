// Stand-in for the vendor's com.wm.lang.ns.NSInterface: a folder of the namespace.
package com.wm.lang.ns;

public class NSInterface extends NSNode {

    private static final long serialVersionUID = 1L;

    public static final NSType TYPE = NSType.create("interface");

    public NSInterface(Namespace namespace, NSName name, NSPackage pkg) {
        super(namespace, name);
        this.nsPackage = pkg;
    }

    public NSType getNodeTypeObj() {
        return TYPE;
    }
}
