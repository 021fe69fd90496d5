/*
 * Extends the process step document model with an ordered list of task signature parts, which
 * callers can add to, remove from or replace as a whole.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicTaskDocumentModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;

import java.util.ArrayList;
import java.util.List;

public class LogicTaskDocumentModel extends LogicProcessStepDocumentModel implements ILogicTaskDocumentModel
{
	
	/**
	 * Starts empty. After setTaskSignatureParts this field holds the caller's own list, so later
	 * adds and removes change that list too.
	 */
	List<ILogicTaskSignaturePartModel> logicTaskSignaturePartModel = new ArrayList<ILogicTaskSignaturePartModel>();

	
	public void addTaskSignaturePart(ILogicTaskSignaturePartModel partModel)
	{
		logicTaskSignaturePartModel.add(partModel);
	}

	public List<ILogicTaskSignaturePartModel> getTaskSignatureParts()
	{
		return logicTaskSignaturePartModel;
	}

	public void removeTaskSignaturePart(ILogicTaskSignaturePartModel partModel)
	{
		// Removes only the first element equal to partModel and does nothing if none matches.
		logicTaskSignaturePartModel.remove(partModel);
	}

	public void setTaskSignatureParts(List<ILogicTaskSignaturePartModel> logicTaskSignaturePartModelList)
	{
		logicTaskSignaturePartModel = logicTaskSignaturePartModelList;
	}

	
}
