/*
 * Records one dead-path link as three ids: the source step, the target step and the target server.
 */
package com.talrero.process.generator.model;

public interface ILogicStepOutputTransitionDeadPathTargetModel {

	public String getTargetServerId();

	public String getTargetStepId();

	public String getSourceStepId();

	public void setTargetServerId(String targetServerId);

	public void setTargetStepId(String nextStepId);

	public void setSourceStepId(String previousStepId);
}
