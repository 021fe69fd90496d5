// Stand-in for the vendor's com.softwareag.is.ui.jmstriggereditor.utils.AliasDestination: a JMS
// destination of a connection alias, built from a row of values: name, type, shared state, order
// by and key.
package com.softwareag.is.ui.jmstriggereditor.utils;

public class AliasDestination {

    private final String[] data;

    public AliasDestination(String[] data) {
        this.data = data.length > 4 ? data.clone() : java.util.Arrays.copyOf(data, 5);
    }

    /** The row of values: name, type, shared state, order by, key. */
    public String[] getData() {
        return data.clone();
    }

    public String getDestinationName() {
        return data[0];
    }

    public String getDestinationType() {
        return data[1];
    }

    public String getSharedState() {
        return data[2];
    }

    public String getOrderBy() {
        return data[3];
    }

    public String getKey() {
        return data[4];
    }

    public void setKey(String key) {
        data[4] = key;
    }
}
