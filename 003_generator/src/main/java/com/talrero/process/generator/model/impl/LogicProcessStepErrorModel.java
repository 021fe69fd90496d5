/*
 * Holds an error step's dead-path targets and a starting-pipeline flag on top of the inherited
 * step model state. setDeadPathTargets replaces the set and addDeadPathTarget grows it.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;

import java.util.HashSet;

public class LogicProcessStepErrorModel extends LogicProcessStepModel implements ILogicProcessStepErrorModel
{
	private HashSet<ILogicStepOutputTransitionDeadPathTargetModel> _deadPathTargets;
	private boolean isStartingPipeline;

	@Override
	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets()
	{
		// Returns null until a setter or addDeadPathTarget has run; the set handed back is the
		// live field, so changes to it show here.
		return _deadPathTargets;
	}

	
	@Override
	public void setDeadPathTargets(HashSet<ILogicStepOutputTransitionDeadPathTargetModel> tar)
	{
		this._deadPathTargets = tar;
	}

	@Override
	public void addDeadPathTarget(ILogicStepOutputTransitionDeadPathTargetModel target)
	{
		// The set is created on the first add, so a new step holds null rather than an empty set;
		// a target equal to one already present is kept once.
		if (_deadPathTargets == null)
		{
			_deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
		}
		_deadPathTargets.add(target);
	}

	@Override
	public boolean getIsStartingPipeline()
	{
		return isStartingPipeline;
	}

	
	@Override
	public void setIsStartingPipeline(boolean isStartingPipeline)
	{
		this.isStartingPipeline = isStartingPipeline;
	}
}
