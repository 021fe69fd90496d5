/*
 * Models the start step of a referenced process. It holds the referenced process id and version
 * and a dynamic-reference flag. It also keeps String-keyed maps of subscribed and returned
 * document models and a list of none-start event names.
 */
package com.talrero.process.generator.model;

import java.util.HashMap;
import java.util.List;

public interface ILogicReferencedProcessStartStepModel extends ILogicISProcessStepModel {

	
	public String getReferencedProcessId();

	
	public void setReferencedProcessId(String referencedProcessId);

	
	
	public String getReferencedProcessVersion();
	
	
	public void  setIsDynamicReferencedProcess(boolean isDynamicReferencedProcess);
	
	
	public boolean getIsDynamicReferenceProcess();

	
	
		public void setReferencedProcessVersion(String referencedProcessVersion);

	public HashMap getSubProcessStepSubscribedDocumentModel();

	public void addSubProcessStepSubscribedDocumentModel(String key,ILogicProcessStepDocumentModel subProcessStepSubscribedDocumentModel);

	public HashMap getSubProcessStepReturnedDocumentModel();

	public void addSubProcessStepReturnedDocumentModel(String key,ILogicProcessStepDocumentModel subProcessStepReturnedDocumentModel);

	/**
	 * Takes the whole list at once; no add or remove method is declared, so changing the list
	 * means setting a new one.
	 */
	public void setNoneStartEvents(List<String> noneStartEvents);
	
	public List<String> getNoneStartEvents();
}
