// Stand-in for the vendor's com.wm.lang.ns.NSBrokerLocalTrigger: a trigger on the local/broker
// messaging with its conditions (document filters joined to a service) and its processing settings.
package com.wm.lang.ns;

import com.wm.msg.ICondition;

public class NSBrokerLocalTrigger extends NSTrigger {

    private static final long serialVersionUID = 1L;

    private ICondition[] conditions = new ICondition[0];
    private boolean concurrent;
    private int maxConcurrentThreads = 1;
    private NSName resourceMonitoringSvcName;

    public NSBrokerLocalTrigger(Namespace namespace, NSName name, NSPackage pkg) {
        super(namespace, name, pkg);
    }

    public ICondition[] getConditions() {
        return conditions;
    }

    public void setConditions(ICondition[] conditions) {
        this.conditions = conditions;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }

    public int getMaxConcurrentThreads() {
        return maxConcurrentThreads;
    }

    public void setMaxConcurrentThreads(int threads) {
        this.maxConcurrentThreads = threads;
    }

    public void setResourceMonitoringSvcName(NSName name) {
        this.resourceMonitoringSvcName = name;
    }
}
