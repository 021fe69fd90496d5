// Stand-in for the vendor's com.wm.lang.ns.NSPackage: a server package, known by its name, with its
// enabled flag.
package com.wm.lang.ns;

import java.io.Serializable;

public class NSPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private boolean enabled = true;

    public NSPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean equals(Object o) {
        return o instanceof NSPackage && name.equals(((NSPackage) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
