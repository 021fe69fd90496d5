// Stand-in for the vendor's com.wm.lang.ns.NSServiceType: type and subtype of a service ("flow",
// "java", "spec", ...).
package com.wm.lang.ns;

import java.io.Serializable;

public class NSServiceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String subtype;

    private NSServiceType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public static NSServiceType create(String type, String subtype) {
        return new NSServiceType(type, subtype);
    }

    public String getType() {
        return type;
    }

    public boolean isSpecService() {
        return "spec".equals(type);
    }

    public boolean equals(Object o) {
        if (!(o instanceof NSServiceType)) {
            return false;
        }
        NSServiceType t = (NSServiceType) o;
        return String.valueOf(type).equals(String.valueOf(t.type))
                && String.valueOf(subtype).equals(String.valueOf(t.subtype));
    }

    public int hashCode() {
        return String.valueOf(type).hashCode();
    }

    public String toString() {
        return subtype == null ? type : type + "/" + subtype;
    }
}
