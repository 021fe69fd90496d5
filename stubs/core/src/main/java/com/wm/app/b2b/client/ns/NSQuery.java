// Stand-in for the vendor's com.wm.app.b2b.client.ns.NSQuery: the client-side namespace of one
// connection (what Query.getNamespace returns): node look-ups through the Query and its cache,
// service invocation, and dropping cached nodes of a package.
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Query;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;

public class NSQuery implements Namespace {

    private final Query query;

    public NSQuery(Query query) {
        this.query = query;
    }

    /** The node, or null when it does not exist or the server cannot be reached. */
    public NSNode getNode(NSName name) {
        try {
            return query.getNode(name);
        } catch (Exception e) {
            return null;
        }
    }

    public IData invoke(NSService service, IData input) throws Exception {
        return query.getConnection().sendReceive(service.getNSName().getFullName(), null, input);
    }

    public void deletePackage(NSPackage pkg) {
        query.uncachePackage(pkg.getName());
    }

    public void flushCachedNodesAssociatedWithPackage(String packageName) {
        query.uncachePackage(packageName);
    }
}
