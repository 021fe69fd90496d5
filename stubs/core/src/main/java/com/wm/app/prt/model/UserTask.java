// Stand-in for the vendor's com.wm.app.prt.model.UserTask: a task step handled by the task engine, with the flow services that map
// the process pipeline into the task and back.
package com.wm.app.prt.model;

public class UserTask extends BaseStep {

    private static final long serialVersionUID = 1L;

    private String inputMappingService;
    private String outputMappingService;

    public void setInputMappingService(String inputMappingService) {
        this.inputMappingService = inputMappingService;
    }

    public void setOutputMappingService(String outputMappingService) {
        this.outputMappingService = outputMappingService;
    }
}
