/*
 * Holds the settings of a process step that runs a rule set, on top of the fields it inherits from
 * LogicProcessStepModel: the rule-set name and category, the project name, the input and output
 * mapping service names, and the input and output parameter lists. Every setter stores its
 * argument as given and the matching getter returns it, so each value stays null until it is set.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepWmRuleInputParameterModel;
import com.talrero.process.generator.model.ILogicProcessStepWmRuleOutputParameterModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;

import java.util.List;

public class LogicWmRuleProcessStepModel extends LogicProcessStepModel
		implements ILogicWmRuleProcessStepModel {

	/**
	 * Backs getRuleSetName and setRuleSetName even though the names differ. Like the other fields,
	 * it has package access, so classes in this package can read or change it without going
	 * through the accessors.
	 */
	String wmRuleSetName;
	String wmRuleSetCategory;
	String projectName;
	String inputMapService;
	String outputMapService;
	List<ILogicProcessStepWmRuleInputParameterModel> inputParameters;
	List<ILogicProcessStepWmRuleOutputParameterModel> outputParameters;	
	
	
	@Override
	public String getRuleSetName() {
		return wmRuleSetName;
	}
	@Override
	public void setRuleSetName(String ruleSetName) {
		this.wmRuleSetName = ruleSetName;
	}
	@Override
	public String getRuleSetCategory() {
		return wmRuleSetCategory;
	}
	@Override
	public void setRuleSetCategory(String ruleSetCategory) {
		this.wmRuleSetCategory = ruleSetCategory;
	}
	@Override
	public String getProjectName() {
		return projectName;
	}
	@Override
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	@Override
	public String getInputMappingService() {
		return inputMapService;
	}
	@Override
	public void setInputMappingService(String inMapService) {
		this.inputMapService = inMapService;
	}
	@Override
	public String getOutputMappingService() {
		return outputMapService;
	}
	@Override
	public void setOutputMappingService(String outMapService) {
		this.outputMapService = outMapService;
	}
	@Override
	public List<ILogicProcessStepWmRuleInputParameterModel> getWmRuleInputParameters() {
		return inputParameters;
	}
	@Override
	public void setWmRuleInputParameters(
			List<ILogicProcessStepWmRuleInputParameterModel> inputParams) {
		// Keeps a reference to the caller's list, not a copy, so later changes to that list show
		// through getWmRuleInputParameters. The output list set in setWmRuleOutputParameters
		// behaves the same way.
		this.inputParameters = inputParams;		
	}
	@Override
	public List<ILogicProcessStepWmRuleOutputParameterModel> getWmRuleOutputParameters() {
		return outputParameters;
	}
	@Override
	public void setWmRuleOutputParameters(
			List<ILogicProcessStepWmRuleOutputParameterModel> outputParams) {
		this.outputParameters = outputParams;		
	}
	
}
