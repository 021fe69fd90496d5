/*
 * Describes a step that runs a rule set, identified by name, category and project. It also names
 * services for mapping input and output, and holds typed lists of input and output parameter
 * models.
 */
package com.talrero.process.generator.model;

import java.util.List;

public interface ILogicWmRuleProcessStepModel extends ILogicProcessStepModel {
	String getRuleSetName();
	void setRuleSetName(String ruleSetName);
	
	String getRuleSetCategory();
	void setRuleSetCategory(String ruleSetCategory);
	
	String getProjectName();
	void setProjectName(String projectName);
	
	String getInputMappingService();
	void setInputMappingService(String svc);
	
	String getOutputMappingService();
	void setOutputMappingService(String svc);
	
	List<ILogicProcessStepWmRuleInputParameterModel> getWmRuleInputParameters();
	void setWmRuleInputParameters(List<ILogicProcessStepWmRuleInputParameterModel> parameters);
	
	List<ILogicProcessStepWmRuleOutputParameterModel> getWmRuleOutputParameters();
	void setWmRuleOutputParameters(List<ILogicProcessStepWmRuleOutputParameterModel> parameters);
}
