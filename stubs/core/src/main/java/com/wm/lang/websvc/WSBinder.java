// Stand-in for the vendor's com.wm.lang.websvc.WSBinder: a binder of a web service descriptor: a
// port type and its operations.
package com.wm.lang.websvc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WSBinder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String portTypeName;
    private final List<WSOperation> operations = new ArrayList<WSOperation>();

    public WSBinder(String portTypeName) {
        this.portTypeName = portTypeName;
    }

    public String getPortTypeName() {
        return portTypeName;
    }

    /** The operation with this name, or null. */
    public WSOperation getOperation(String name) {
        for (WSOperation op : operations) {
            if (op.getOperationName().equals(name)) {
                return op;
            }
        }
        return null;
    }
}
