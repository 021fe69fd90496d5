// Stand-in for the vendor's com.wm.lang.ns.NSJMSTrigger: a trigger on JMS destinations, with its
// connection alias, destination/selector pairs and prefetch size.
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

import com.wm.msg.JMSDestinationFilterPair;

public class NSJMSTrigger extends NSTrigger {

    private static final long serialVersionUID = 1L;

    private String aliasName;
    private ArrayList<JMSDestinationFilterPair> destinationFilterPairs = new ArrayList<JMSDestinationFilterPair>();
    private int prefetchSize;

    public NSJMSTrigger(Namespace namespace, NSName name, NSPackage pkg) {
        super(namespace, name, pkg);
    }

    public NSTriggerType getTriggerType() {
        return NSTriggerType.JMS;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setDestinationFilterPairs(List<JMSDestinationFilterPair> pairs) {
        this.destinationFilterPairs = new ArrayList<JMSDestinationFilterPair>(pairs);
    }

    public void setPrefetchSize(int prefetchSize) {
        this.prefetchSize = prefetchSize;
    }
}
