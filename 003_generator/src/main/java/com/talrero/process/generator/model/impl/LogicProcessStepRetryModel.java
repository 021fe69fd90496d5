/*
 * Keeps a retry step's dead-path targets in a set on top of the inherited step model state.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepRetryModel;
import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;

import java.util.HashSet;

public class LogicProcessStepRetryModel extends LogicProcessStepModel implements ILogicProcessStepRetryModel
{
	private HashSet<ILogicStepOutputTransitionDeadPathTargetModel> _deadPathTargets;

	@Override
	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets()
	{
		// Null until setDeadPathTargets or addDeadPathTarget runs.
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
		// The set is created on the first add; a target equal to one already present is kept once.
		if (_deadPathTargets == null)
		{
			_deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
		}
		_deadPathTargets.add(target);
	}
}
