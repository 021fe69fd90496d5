/*
 * Holds a timeout step's dead-path targets and two flags on top of the inherited step model:
 * whether the timeout interrupts, and whether the step has a parent step.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;

import java.util.HashSet;

public class LogicProcessStepTimeoutModel extends LogicProcessStepModel
		implements ILogicProcessStepTimeoutModel
{
	private HashSet<ILogicStepOutputTransitionDeadPathTargetModel> _deadPathTargets;

	private boolean hasParentStep;

	/**
	 * Interrupting is the default: a new object reports true until setIsInterrupting(false) is
	 * called, while hasParentStep starts false.
	 */
	private boolean isInterrupting = true;

	@Override
	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets()
	{
		return _deadPathTargets;
	}

	@Override
	public void setDeadPathTargets(
			HashSet<ILogicStepOutputTransitionDeadPathTargetModel> tar)
	{
		this._deadPathTargets = tar;
	}

	@Override
	public boolean isInterrupting()
	{
		return isInterrupting;
	}

	@Override
	public void setIsInterrupting(boolean val)
	{
		this.isInterrupting = val;
	}

	@Override
	public boolean hasParentStep()
	{
		return hasParentStep;
	}

	@Override
	public void setHasParentStep(boolean hasParent)
	{
		this.hasParentStep = hasParent;
	}

	@Override
	public void addDeadPathTarget(
			ILogicStepOutputTransitionDeadPathTargetModel target)
	{
		// The set is made lazily, so getDeadPathTargets returns null before the first add or set;
		// equal targets are kept once.
		if (_deadPathTargets == null)
		{
			_deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
		}
		_deadPathTargets.add(target);
	}
}
