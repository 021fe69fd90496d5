// Stand-in for the vendor's com.wm.app.prt.model.Subprocess: an embedded subprocess step; startActivities are the transitions to its first steps.
package com.wm.app.prt.model;

import java.util.List;

public class Subprocess extends BaseStep {

    private static final long serialVersionUID = 1L;

    private List<PRTTransitionOutputDef> startActivities;
    private String inputMappingService;
    private String outputMappingService;

    public void setStartActivities(List<PRTTransitionOutputDef> startActivities) {
        this.startActivities = startActivities;
    }

    public void setInputMappingService(String inputMappingService) {
        this.inputMappingService = inputMappingService;
    }

    public void setOutputMappingService(String outputMappingService) {
        this.outputMappingService = outputMappingService;
    }
}
