// Stand-in for the vendor's com.wm.lang.ns.NSTrigger: a trigger node (subscribes to documents and
// hands them to services).
package com.wm.lang.ns;

public class NSTrigger extends NSNode {

    private static final long serialVersionUID = 1L;

    public static final NSType TYPE = NSType.create("trigger");

    protected boolean enabled = true;
    protected int maxDeliveryAttempts;
    protected int redeliveryFailureAction;

    public NSTrigger(Namespace namespace, NSName name, NSPackage pkg) {
        super(namespace, name);
        this.nsPackage = pkg;
    }

    public NSType getNodeTypeObj() {
        return TYPE;
    }

    public NSTriggerType getTriggerType() {
        return NSTriggerType.BROKER_LOCAL;
    }

    public int getMaxDeliveryAttempts() {
        return maxDeliveryAttempts;
    }

    public void setMaxDeliveryAttempts(int attempts) {
        this.maxDeliveryAttempts = attempts;
    }

    public int getRedeliveryFailureAction() {
        return redeliveryFailureAction;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
