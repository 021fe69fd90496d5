/*
 * Step model for step error handling. It keeps a set of dead-path targets, which can be replaced
 * whole or added one at a time, plus a starting-pipeline flag.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessStepErrorModel extends ILogicProcessStepModel {

    public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets();

    public void setDeadPathTargets(HashSet<ILogicStepOutputTransitionDeadPathTargetModel> alternateTargets);
    
    public void addDeadPathTarget(ILogicStepOutputTransitionDeadPathTargetModel deadPathTarget);

	public void setIsStartingPipeline(boolean isStartingPipeline);

	public boolean getIsStartingPipeline();
}
