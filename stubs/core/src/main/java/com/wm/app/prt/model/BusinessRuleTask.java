// Stand-in for the vendor's com.wm.app.prt.model.BusinessRuleTask: a step that runs a rule set, with its rule parameters and mapping services.
package com.wm.app.prt.model;

public class BusinessRuleTask extends BaseStep {

    private static final long serialVersionUID = 1L;

    private String projectName;
    private String rulesetName;
    private BusinessRuleParameter[] ruleInputs;
    private BusinessRuleParameter[] ruleOutputs;
    private String inputMappingService;
    private String outputMappingService;

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setRulesetName(String rulesetName) {
        this.rulesetName = rulesetName;
    }

    public void setRuleInputs(BusinessRuleParameter[] ruleInputs) {
        this.ruleInputs = ruleInputs;
    }

    public void setRuleOutputs(BusinessRuleParameter[] ruleOutputs) {
        this.ruleOutputs = ruleOutputs;
    }

    public void setInputMappingService(String inputMappingService) {
        this.inputMappingService = inputMappingService;
    }

    public void setOutputMappingService(String outputMappingService) {
        this.outputMappingService = outputMappingService;
    }
}
