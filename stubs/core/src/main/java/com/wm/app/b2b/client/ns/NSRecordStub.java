// Stand-in for the vendor's com.wm.app.b2b.client.ns.NSRecordStub: the list entry of a document type.
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;

public class NSRecordStub extends NSNodeStub {

    private static final long serialVersionUID = 1L;

    public NSRecordStub(NSName name, NSPackage pkg) {
        super(name, pkg, NSRecord.TYPE);
    }
}
