/*
 * A process step model that also holds a HashSet of dead-path targets, which can be replaced whole
 * or added to one at a time.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessStepUnsatisfiedJoinModel extends ILogicProcessStepModel {

	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets();

	public void setDeadPathTargets(
			HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargetOfTransitions);

	public void addDeadPathTarget(
			ILogicStepOutputTransitionDeadPathTargetModel deadPathTarget);
}
