/*
 * Describes one outgoing transition of a process step. It holds the target step id and that step's
 * logic server, an optional condition expression with its type, pipeline keys, an else flag and a
 * set of dead-path targets. writeObject persists these values.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessStepOutputTransitionModel {

	public boolean isElseTransition();

	public void setIsElseTransition(boolean isElseTransition);

	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets();

	public void setDeadPathTargets(
			HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargetOfTransitions);

	/**
	 * Adds a single target to the same set that getDeadPathTargets returns, where
	 * setDeadPathTargets replaces the whole set.
	 */
	public void addDeadPathTarget(
			ILogicStepOutputTransitionDeadPathTargetModel deadPathTarget);

	public String getTargetProcessStepLogicServer();

	public void setTargetProcessStepLogicServer(
			String targetProcessStepLogicServer);

	public String getTargetStepId();

	public void setTargetStepId(String targetStepId);

	public String getConditionExpression();

	public void setConditionExpression(String conditionExpression);

	public String getConditionType();

	public void setConditionType(String conditionType);

	public String[] getPipeKeys();

	public void setPipeKeys(String[] pipeKeys);

	public void writeObject();
}
