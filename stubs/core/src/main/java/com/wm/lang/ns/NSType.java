// Stand-in for the vendor's com.wm.lang.ns.NSType: the kind of a namespace node (interface,
// service, record, trigger, ...), compared by its type name.
package com.wm.lang.ns;

import java.io.Serializable;

public class NSType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    protected NSType(String type) {
        this.type = type;
    }

    public static NSType create(String type) {
        return new NSType(type);
    }

    public String getType() {
        return type;
    }

    public boolean equals(Object o) {
        return o instanceof NSType && type.equals(((NSType) o).type);
    }

    public int hashCode() {
        return type.hashCode();
    }

    public String toString() {
        return type;
    }
}
