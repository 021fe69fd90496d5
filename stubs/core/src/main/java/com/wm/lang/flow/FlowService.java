// Stand-in for the vendor's com.wm.lang.flow.FlowService: a service implemented as a flow, i.e. a
// namespace service node holding a tree of flow steps under its FlowRoot. A web service connector is
// a flow service that remembers the web service descriptor it was generated from.
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;

public class FlowService extends NSService {

    private static final long serialVersionUID = 1L;

    private FlowRoot flowRoot;
    private String parentWSD;

    public FlowService() {
    }

    public FlowService(Namespace namespace, NSName name, NSServiceType type) {
        super(namespace, name, type);
        this.flowRoot = new FlowRoot(null);
    }

    public FlowRoot getFlowRoot() {
        return flowRoot;
    }

    public void setFlowRoot(FlowRoot flowRoot) {
        this.flowRoot = flowRoot;
    }

    public String getParentWSD() {
        return parentWSD;
    }
}
