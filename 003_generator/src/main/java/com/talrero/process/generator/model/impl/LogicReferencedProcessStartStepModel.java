/*
 * Models the start of a referenced process: the target process id and version, a dynamic flag, the
 * names of none-start events, and two maps of documents keyed by user name, one for subscribed
 * documents and one for returned documents. Both maps are built in the constructor and handed out
 * live, so callers can read or edit them directly. The id, version and event list stay null until
 * set.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;

import java.util.HashMap;
import java.util.List;

public class LogicReferencedProcessStartStepModel extends LogicProcessStepModel
		implements ILogicReferencedProcessStartStepModel
{

	String _referencedProcessId;
	String referencedProcessVersion;
	private HashMap _subProcessStepSubscribedDocumentModels;
	private HashMap _subProcessStepReturnedDocumentModels;
	private boolean _isDynamic;
	/**
	 * Stored by reference: setNoneStartEvents keeps the caller's list and getNoneStartEvents
	 * returns that same list.
	 */
	private List<String> events;

	public LogicReferencedProcessStartStepModel()
	{
		super();
		_subProcessStepSubscribedDocumentModels = new HashMap();
		_subProcessStepReturnedDocumentModels = new HashMap();
	}

	@Override
	public String getReferencedProcessId()
	{
		return _referencedProcessId;
	}

	@Override
	public void setReferencedProcessId(String referencedProcessId)
	{
		_referencedProcessId = referencedProcessId;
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
	public HashMap getSubProcessStepSubscribedDocumentModel()
	{
		return _subProcessStepSubscribedDocumentModels;
	}

	@Override
	public void addSubProcessStepSubscribedDocumentModel(
			String documentUserName,
			ILogicProcessStepDocumentModel logicStepDocumentModel)
	{
		// Putting a second document under an existing user name replaces the first; the same holds
		// for the returned-documents map.
		_subProcessStepSubscribedDocumentModels.put(documentUserName,
				logicStepDocumentModel);
	}

	@Override
	public HashMap getSubProcessStepReturnedDocumentModel()
	{
		return _subProcessStepReturnedDocumentModels;
	}

	@Override
	public void addSubProcessStepReturnedDocumentModel(String documentUserName,
			ILogicProcessStepDocumentModel logicStepDocumentModel)
	{
		_subProcessStepReturnedDocumentModels.put(documentUserName,
				logicStepDocumentModel);
	}

	@Override
	public String getReferencedProcessVersion()
	{
		return referencedProcessVersion;
	}

	@Override
	public void setReferencedProcessVersion(String referencedProcessVersion)
	{
		this.referencedProcessVersion = referencedProcessVersion;
	}

	@Override
	public List<String> getNoneStartEvents()
	{
		return events;
	}

	@Override
	public void setNoneStartEvents(List<String> events)
	{
		this.events = events;
	}
}
