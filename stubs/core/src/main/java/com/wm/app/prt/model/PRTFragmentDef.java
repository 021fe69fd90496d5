// Stand-in for the vendor's com.wm.app.prt.model.PRTFragmentDef: the part of a process model that runs
// on one logical server (a "fragment"): its steps, process properties and partner links, the process
// timeout, error and cancel transitions, the triggers it listens on and its runtime settings.
package com.wm.app.prt.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.wm.data.IData;

public class PRTFragmentDef implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fragmentId;
    public String packageName;
    public String focalRole;
    public String triggerName;
    public String inputTriggerName;
    public PRTTransitionOutputDef timeout;
    public PRTTransitionOutputDef error;
    public IData globalVariables;
    public short minimumLogLevel;
    public boolean singleServer;
    public boolean synch;
    public boolean useVersion97EscalationPolicy;
    public boolean usesEDA;
    public boolean usesJMS;
    public boolean volGlobalData;

    private String modelId;
    private String modelName;
    private String modelVersion;
    private PRTTransitionOutputDef cancel;
    private long processTimeoutMs;
    private String processTimeoutExpr;
    private String processTimeoutType;
    private String processTimeoutBusiness;
    private String businessCalendarAlias;
    private final List<BaseStep> steps = new ArrayList<BaseStep>();
    private final List<PropertyAlias> properties = new ArrayList<PropertyAlias>();
    private final List<PartnerLink> partnerLinks = new ArrayList<PartnerLink>();

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setCancel(PRTTransitionOutputDef cancel) {
        this.cancel = cancel;
    }

    public void setProcessTimeoutMs(long processTimeoutMs) {
        this.processTimeoutMs = processTimeoutMs;
    }

    public void setProcessTimeoutExpr(String processTimeoutExpr) {
        this.processTimeoutExpr = processTimeoutExpr;
    }

    public void setProcessTimeoutType(String processTimeoutType) {
        this.processTimeoutType = processTimeoutType;
    }

    public void setProcessTimeoutBusiness(String processTimeoutBusiness) {
        this.processTimeoutBusiness = processTimeoutBusiness;
    }

    public void setBusinessCalendarAlias(String businessCalendarAlias) {
        this.businessCalendarAlias = businessCalendarAlias;
    }

    public String getInputTriggerName() {
        return inputTriggerName;
    }

    public void addStep(BaseStep step) {
        steps.add(step);
    }

    public void addProperty(PropertyAlias property) {
        properties.add(property);
    }

    public void addParnerLink(PartnerLink partnerLink) {
        partnerLinks.add(partnerLink);
    }
}
