// Stand-in for the vendor's com.wm.app.prt.model.CallActivity: a step that calls another process model, with its mapping services.
package com.wm.app.prt.model;

public class CallActivity extends BaseStep {

    private static final long serialVersionUID = 1L;

    private String modelId;
    private boolean dynamic;
    private String inputMappingService;
    private String outputMappingService;

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setInputMappingService(String inputMappingService) {
        this.inputMappingService = inputMappingService;
    }

    public void setOutputMappingService(String outputMappingService) {
        this.outputMappingService = outputMappingService;
    }
}
