/*
 * Describes one outgoing transition of a process step: the target step and its logic server, a
 * condition with its type and expression, pipe keys, an else flag, pipeline documents keyed by
 * user name and a set of dead-path targets. The constructor makes the map and the set empty so
 * both add methods work on a fresh object. The strings and the pipe-key array stay null, and the
 * else flag false, until set.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;

import java.util.HashMap;
import java.util.HashSet;

public class LogicProcessStepOutputTransitionModel implements
		ILogicProcessStepOutputTransitionModel
{
	private String _targetProcessStepLogicServer;

	private String _targetStepId;

	private String _conditionExpression;

	private String[] _pipeKeys;

	private HashMap _stepPipelineDocuments;

	private String _conditionType;

	private HashSet<ILogicStepOutputTransitionDeadPathTargetModel> _deadPathTargets;
	private boolean isElseTransition = false;;

	public LogicProcessStepOutputTransitionModel()
	{
		_stepPipelineDocuments = new HashMap();
		_deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
	}

	@Override
	public HashSet<ILogicStepOutputTransitionDeadPathTargetModel> getDeadPathTargets()
	{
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
		// Needs a non-null set, either the one made in the constructor or the one last passed to
		// setDeadPathTargets; equal targets are kept once.
		_deadPathTargets.add(target);
	}

	@Override
	public String getTargetProcessStepLogicServer()
	{
		return _targetProcessStepLogicServer;
	}

	@Override
	public void setTargetProcessStepLogicServer(String targetStepLogicServer)
	{
		_targetProcessStepLogicServer = targetStepLogicServer;
	}

	@Override
	public String getTargetStepId()
	{
		return _targetStepId;
	}

	@Override
	public void setTargetStepId(String targetStepId)
	{
		_targetStepId = targetStepId;
	}

	@Override
	public String getConditionExpression()
	{
		return _conditionExpression;
	}

	@Override
	public void setConditionExpression(String conditionExpression)
	{
		_conditionExpression = conditionExpression;
	}

	@Override
	public String getConditionType()
	{
		return _conditionType;
	}

	@Override
	public void setConditionType(String conditionType)
	{
		_conditionType = conditionType;
	}

	@Override
	public String[] getPipeKeys()
	{
		return _pipeKeys;
	}

	@Override
	public void setPipeKeys(String[] pipeKeys)
	{
		_pipeKeys = pipeKeys;
	}

	public HashMap getProcessStepPipelineDocumentModels()
	{
		// Returns the live map, not a copy, so callers can see and change its entries; keys are
		// document user names and values are pipeline document models.
		return _stepPipelineDocuments;
	}

	public void addProcessStepPipelineDocumentModel(String documentUserName,
			ILogicProcessStepPipelineDocumentModel pipelineDocument)
	{
		// A second document under the same user name replaces the first.
		_stepPipelineDocuments.put(documentUserName, pipelineDocument);
	}

	public void removeProcessStepPipelineDocumentModel(String documentUserName)
	{
		// Removing a name that is not present leaves the map unchanged.
		_stepPipelineDocuments.remove(documentUserName);
	}

	@Override
	public void writeObject()
	{
	}

	@Override
	public boolean isElseTransition()
	{
		// False unless setIsElseTransition(true) has been called.
		return isElseTransition;
	}

	@Override
	public void setIsElseTransition(boolean isElse)
	{
		this.isElseTransition = isElse;
	}

}
