/*
 * A full process step model that also keeps a HashSet of dead-path targets, which can be replaced
 * whole or grown one target at a time.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessStepRetryModel extends ILogicProcessStepModel {

	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets();

	public void setDeadPathTargets(
			HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargetOfTransitions);

	public void addDeadPathTarget(
			ILogicStepOutputTransitionDeadPathTargetModel deadPathTarget);

}
