/*
 * A process step model with its own HashSet of dead-path targets, which can be replaced whole or
 * added to singly, plus two flags: one for having a parent step and one for interrupting.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessStepTimeoutModel extends ILogicProcessStepModel {

	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets();

	public void setDeadPathTargets(
			HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargetOfTransitions);

	public void addDeadPathTarget(
			ILogicStepOutputTransitionDeadPathTargetModel deadPathTarget);

	public boolean hasParentStep();

	public void setHasParentStep(boolean hasParentStep);

	public boolean isInterrupting();

	public void setIsInterrupting(boolean isInterrupting);

}
