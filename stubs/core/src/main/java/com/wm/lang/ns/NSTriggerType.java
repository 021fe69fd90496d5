// Stand-in for the vendor's com.wm.lang.ns.NSTriggerType: the kind of trigger to create
// ("broker-local" or "jms").
package com.wm.lang.ns;

import java.io.Serializable;

public class NSTriggerType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final NSTriggerType BROKER_LOCAL = new NSTriggerType("broker-local");
    public static final NSTriggerType JMS = new NSTriggerType("jms");

    private final String type;

    private NSTriggerType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean equals(Object o) {
        return o instanceof NSTriggerType && type.equals(((NSTriggerType) o).type);
    }

    public int hashCode() {
        return type.hashCode();
    }

    public String toString() {
        return type;
    }
}
