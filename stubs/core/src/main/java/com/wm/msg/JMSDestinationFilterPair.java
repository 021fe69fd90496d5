// Stand-in for the vendor's com.wm.msg.JMSDestinationFilterPair: a JMS destination a JMS trigger
// listens on (type 0 = queue, 1 = topic), with its message selector and, for topics, the durable
// subscriber name.
package com.wm.msg;

import java.io.Serializable;

public class JMSDestinationFilterPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String destinationName;
    private int destinationType;
    private String mesageSelector;
    private String durableSubscriberName;

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public int getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    public String getMesageSelector() {
        return mesageSelector;
    }

    public void setMesageSelector(String mesageSelector) {
        this.mesageSelector = mesageSelector;
    }

    public void setDurableSubscriberName(String durableSubscriberName) {
        this.durableSubscriberName = durableSubscriberName;
    }
}
