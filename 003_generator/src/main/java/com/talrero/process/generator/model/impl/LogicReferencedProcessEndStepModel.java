/*
 * Models the end of a referenced process: a dynamic flag, a sub-process end flag, and the
 * documents the process returns, keyed by document user name.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;

import java.util.HashMap;

public class LogicReferencedProcessEndStepModel extends LogicProcessStepModel
		implements ILogicReferencedProcessEndStepModel
{
	Boolean _isSubprocessEndStep;

	private HashMap _logicProcessStepReturnDocumentModels;

	private boolean _isDynamic;

	public LogicReferencedProcessEndStepModel()
	{
		super();
		// The map exists from construction and has no setter, so
		// addSubProcessStepReturnDocumentModel works on a new object and the getter never returns
		// null.
		_logicProcessStepReturnDocumentModels = new HashMap();
	}

	@Override
	public void setIsDynamicReferencedProcess(boolean dynamic)
	{
		_isDynamic = dynamic;
	}

	@Override
	public boolean getIsDynamicReferenceProcess()
	{
		return _isDynamic;
	}

	@Override
	public void setIsSubprocessEndStep(Boolean isSubprocessEndStep)
	{
		_isSubprocessEndStep = isSubprocessEndStep;
	}

	@Override
	public HashMap getSubProcessStepReturnDocumentModel()
	{
		return _logicProcessStepReturnDocumentModels;
	}

	@Override
	public void addSubProcessStepReturnDocumentModel(String documentUserName,
			ILogicProcessStepDocumentModel logicStepDocumentModel)
	{
		// A document put under an existing user name replaces the earlier entry.
		_logicProcessStepReturnDocumentModels.put(documentUserName,
				logicStepDocumentModel);
	}
}
