// Stand-in for the vendor's com.wm.lang.websvc.WSOperation: a web service operation and the name of
// the service that implements it.
package com.wm.lang.websvc;

import java.io.Serializable;

import com.wm.lang.ns.NSName;

public class WSOperation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String operationName;
    private final NSName serviceName;

    public WSOperation(String operationName, NSName serviceName) {
        this.operationName = operationName;
        this.serviceName = serviceName;
    }

    public String getOperationName() {
        return operationName;
    }

    public NSName getServiceName() {
        return serviceName;
    }
}
