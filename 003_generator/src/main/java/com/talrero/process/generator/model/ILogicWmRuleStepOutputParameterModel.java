/*
 * Holds the three ids that tie a rule step output to its source step and to a target step on a
 * target server.
 */
package com.talrero.process.generator.model;

public interface ILogicWmRuleStepOutputParameterModel {
	public String getTargetServerId();
	public String getTargetStepId();
	public String getSourceStepId();
	
	public void setTargetServerId(String targetServerId);
	public void setTargetStepId(String targetStepId);
	public void setSourceStepId(String sourceStepId);
}
