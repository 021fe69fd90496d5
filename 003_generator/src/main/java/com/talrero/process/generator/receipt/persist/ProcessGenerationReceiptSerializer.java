/*
 * Turns a generated-components model for one process into DOM content under a caller-supplied
 * element. The constructor stores the model and the target element. serializeProcessInfo is the
 * single entry point: it writes process-level attributes on the element and then calls private
 * helpers that append child elements in a fixed order (server map, flows, referenced processes,
 * triggers, fragments, business calendars). The per-flow helpers write into the flow element built
 * by serializeStepInfo. Every element is created from the target element's owner document in one
 * shared namespace URI, so the element must already belong to a Document.
 */
package com.talrero.process.generator.receipt.persist;

import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.impl.LogicServerConnectionModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Holds the DOM target and the source model for a single serialization pass; the helpers read both
 * fields and add nodes to the same element, so calling serializeProcessInfo twice appends a second
 * set of children.
 */
public class ProcessGenerationReceiptSerializer {
	protected org.w3c.dom.Element element = null;
	protected LogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel = null;	
	private Map<String,ILogicReferencedProcessStartStepModel> referencedProcessMap = new HashMap<String,ILogicReferencedProcessStartStepModel>();

	/**
	 * Stores both references as given; nothing is written until serializeProcessInfo runs.
	 */
	public ProcessGenerationReceiptSerializer(LogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel, org.w3c.dom.Element element) {
		this.logicProcessGeneratedComponentsModel = logicProcessGeneratedComponentsModel;
		this.element = element;
	}
	
	/**
	 * Serializes the process information into an xml(dom) form inside the element node
	 */
	public void serializeProcessInfo() {
		// A null model leaves the element untouched: no attributes and no children.
		if (logicProcessGeneratedComponentsModel==null) {
			return ;
		}
		element.setAttribute("name", logicProcessGeneratedComponentsModel.get_processId());
		element.setAttribute("version", logicProcessGeneratedComponentsModel.get_processVersion());
		element.setAttribute("label", logicProcessGeneratedComponentsModel.get_processLabel());
		element.setAttribute("generatedPackage", logicProcessGeneratedComponentsModel.getGeneratedPackage());
		// Boolean flags are written as the strings "true" or "false"; for example, a model whose
		// getVolPTE() is true yields VolPTE="true".
		element.setAttribute("VolPTE", Boolean.toString(logicProcessGeneratedComponentsModel.getVolPTE()));
		
		element.setAttribute("isJMS", Boolean.toString(logicProcessGeneratedComponentsModel.getIsJMS()));
		element.setAttribute("isEDA", Boolean.toString(logicProcessGeneratedComponentsModel.getIsEDA()));
		
		
		// The call order fixes the order of child elements in the output: LogicalServermap first,
		// then one flow per step, then referencedProcess, trigger, prtfragment and
		// BusinessCalendar entries.
		serializeLogicalToPhysicalMap();
		serializeStepInfo();
		serializeReferencedProcessInfo();
		serializeTriggerInfo();
		serializeRTFFragmentInfo();
		
		//serialize Business Calendar Info
		serializeBusinessCalendarInfo();

	}
	
	/**
	 * Emits one prtfragment element per map entry, reading the key as the logical server name and
	 * the value as the fragment model whose qualified name becomes the name attribute.
	 */
	private void serializeRTFFragmentInfo() {
		if (logicProcessGeneratedComponentsModel==null) {
			return ;
		}

		// The map is raw, so keys are cast to String and values to
		// LogicProcessGeneratedPRTFragmentModel; an entry of another type fails with
		// ClassCastException.
		Map fragmentMap = logicProcessGeneratedComponentsModel.getPRTFragments();
		if (fragmentMap!=null) {
			Iterator fragmentIterator = fragmentMap.keySet().iterator();
			LogicProcessGeneratedPRTFragmentModel prtFragmentModel = null;
			while(fragmentIterator.hasNext()) {
				String fragmentId = (String)fragmentIterator.next();
				prtFragmentModel = (LogicProcessGeneratedPRTFragmentModel)fragmentMap.get(fragmentId);
				org.w3c.dom.Element prtFragmentElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "prtfragment");
				prtFragmentElement.setAttribute("logicalserver", fragmentId);
				prtFragmentElement.setAttribute("name", prtFragmentModel.getFragmentQualifiedName());
				element.appendChild(prtFragmentElement);
			}
		}
		else {
			// A null fragment map adds nothing.
			return;
		}			
	}
	
	//Serialize BusinessCalendarinfo	
	private void serializeBusinessCalendarInfo() {
		if (this.logicProcessGeneratedComponentsModel==null) {
			return ;
		}

		Map calendarMap = logicProcessGeneratedComponentsModel.get_processBusinessCalendarList();

		if (calendarMap!=null) {
			Iterator calendarIterator = calendarMap.keySet().iterator();

			while(calendarIterator.hasNext()) {
				String calendarAlias = (String)calendarIterator.next();
				String logicalServer = (String)calendarMap.get(calendarAlias);
				Element calendarElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "BusinessCalendar");
				calendarElement.setAttribute("BusinessCalendarAlias", calendarAlias);
				calendarElement.setAttribute("logicalserver", logicalServer);
				element.appendChild(calendarElement);
			}
		}
		else {
			return;
		}
	}
	
	/**
	 * Serialize the logical server to physical server map.
	 */
	private void serializeLogicalToPhysicalMap() {
		if (this.logicProcessGeneratedComponentsModel==null) {
			return ;
		}

		Map serverMap = logicProcessGeneratedComponentsModel.get_serverMap();
		if (serverMap==null) {
			return;
		}
		Iterator keyIterator = serverMap.keySet().iterator();
		LogicServerConnectionModel logicalServerInfo = null;		
		// The container is appended before the loop, so a non-null but empty server map still
		// yields an empty LogicalServermap element; only a null map omits it.
		org.w3c.dom.Element mapElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "LogicalServermap");
		element.appendChild(mapElement);
		while(keyIterator.hasNext()) {
			String logicalServerName  = (String)keyIterator.next();
			logicalServerInfo = (LogicServerConnectionModel)serverMap.get(logicalServerName);
			org.w3c.dom.Element serverElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "server");
			serverElement.setAttribute("logicalserver", logicalServerName);
			serverElement.setAttribute("host", logicalServerInfo.getHost());
			serverElement.setAttribute("port", logicalServerInfo.getPort());
			mapElement.appendChild(serverElement);
		}
	}
	
	/**
	 * Serialize the input, output and other information into the xml form.
	 */
	private void serializeStepInfo() {
		if (this.logicProcessGeneratedComponentsModel==null) {
			return ;
		}

		HashMap<String,ILogicProcessStepGeneratedComponentModel> stepDeployInfoMap = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModels();
		if (stepDeployInfoMap==null) {
			return ;
		}
		
		// The source is a HashMap, so the order of flow elements follows its unspecified iteration
		// order rather than step order.
		Iterator flowIterator = stepDeployInfoMap.keySet().iterator();
		ILogicProcessStepGeneratedComponentModel stepInfo = null;		
		while(flowIterator.hasNext()) {
			stepInfo = stepDeployInfoMap.get(flowIterator.next());
			org.w3c.dom.Element flowElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "flow");
			flowElement.setAttribute("id", stepInfo.getProcessStepId());
			flowElement.setAttribute("name", stepInfo.getGeneratedComponentQualifiedName());
			flowElement.setAttribute("logicalserver", stepInfo.getLogicServer());
			flowElement.setAttribute("StepType", stepInfo.getStepType());
			
			flowElement.setAttribute("childProcessId", stepInfo.getChildProcessId());
			// The flow is attached to the parent before its children and later attributes are
			// added; DOM nodes stay live after appendChild, so the later changes still show in the
			// output.
			element.appendChild(flowElement);
			// Outputs are written before inputs: false selects getOutputs with the tag "output",
			// true selects getInputs with "input".
			this.serializeInputOutput(false,stepInfo,element, flowElement);
			this.serializeInputOutput(true,stepInfo,element, flowElement);	
			
			// Each docType string picks both which document set is read and the tag name of the
			// elements written for it.
			this.serializeSubscribedDocs(stepInfo, element, flowElement, "subscribeddoc");
			this.serializeSubscribedDocs(stepInfo, element, flowElement, "refProcessSubscribeddoc");
			this.serializeSubscribedDocs(stepInfo, element, flowElement, "refProcessReturneddoc");
			
			this.serializeTaskTypeDataItems(stepInfo, element, flowElement, "taskTypeInputDataItems");
			this.serializeTaskTypeDataItems(stepInfo, element, flowElement, "taskTypeOutputDataItems");
			
			flowElement.setAttribute("inputmappingservice", stepInfo.getInputMappingService());
			flowElement.setAttribute("outputmappingservice", stepInfo.getOutputMappingService());
			flowElement.setAttribute("inputScalarRecordName", stepInfo.getInputScalarRecordName());
			flowElement.setAttribute("outputScalarRecordName", stepInfo.getOutputScalarRecordName());
			flowElement.setAttribute("inputScalarEventName", stepInfo.getInputScalarNSEventName());
			flowElement.setAttribute("outputScalarEventName", stepInfo.getOutputScalarNSEventName());
			
			flowElement.setAttribute("taskTypeId", stepInfo.getTaskTypeId());
			flowElement.setAttribute("taskTypeName", stepInfo.getTaskTypeName());
			flowElement.setAttribute("TaskRoutingRule", stepInfo.getTaskRoutingRule());
			flowElement.setAttribute("isDynamicReferencedProcess", Boolean.toString(stepInfo.getIsDynamicReferenceProcess()));
			flowElement.setAttribute("componentToInvoke", stepInfo.getGeneratedComponentToInvokeQualName());
			
			// These flags go through a ternary but give the same "true"/"false" text as
			// Boolean.toString.
			String isTask = stepInfo.isTask() ? "true" : "false";
			flowElement.setAttribute("isTask", isTask);
			String isWmRule = stepInfo.isWmRule() ? "true" : "false";
			flowElement.setAttribute("isWmRule", isWmRule);
			
			String isWSReceive = stepInfo.isWSReceive() ? "true" : "false";
			flowElement.setAttribute("isWSReceive", isWSReceive);
			
			flowElement.setAttribute("PublishDocname", stepInfo.getPublishDocname());
			flowElement.setAttribute("subscriptionFilter", stepInfo.getSubscriptionFilter());
			
			// jcrFilename is the only flow attribute written conditionally; it is omitted when the
			// step has no friendly name.
			if(stepInfo.getEFormContentRepositoryFriendlyName() != null)
			{
				flowElement.setAttribute("jcrFilename", stepInfo.getEFormContentRepositoryFriendlyName());
			}
		}
	}

	/**
	 * Lists the processes this process calls, reading the id and version from either a
	 * referenced-process start step or a call-activity step.
	 */
	private void serializeReferencedProcessInfo() {
		if (logicProcessGeneratedComponentsModel==null || element==null) {
			return ;
		}
		
		Map<String,ILogicProcessStepModel> refStepMap = logicProcessGeneratedComponentsModel.getReferencedStepModel();
		
		// Only the map's values are read; the keys play no part in the output.
		Iterator<ILogicProcessStepModel> iter = refStepMap.values().iterator();
		while(iter.hasNext()) {
			ILogicProcessStepModel refStep = iter.next();
			String id = null;
			String version = null;
			
			if(refStep instanceof ILogicReferencedProcessStartStepModel){
				id = ((ILogicReferencedProcessStartStepModel)refStep).getReferencedProcessId();
				version = ((ILogicReferencedProcessStartStepModel)refStep).getReferencedProcessVersion();
	            
			}else if(refStep instanceof ILogicCallActivityStepModel){
				id = ((ILogicCallActivityStepModel)refStep).getCallActivityChildProcessId();
				version = ((ILogicCallActivityStepModel)refStep).getCallActivityChildProcessVersion();
			}else{
				// A step of neither type returns from the method, so no further entries from this
				// map are written after it.
				return;
			}
			
			// Steps with a null or empty id produce no element, so for example a call activity
			// with id "" is left out.
			if (id!=null && id.length()>0) {
				org.w3c.dom.Element referencedProcessElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "referencedProcess");
				referencedProcessElement.setAttribute("id", id);
				referencedProcessElement.setAttribute("version", version);
	
				element.appendChild(referencedProcessElement);
			}
		}
	}
	
	/**
	 * Writes the step's input or output map as name/type pairs under flowElement; the element
	 * parameter hides the field and is used only to reach the owner document.
	 */
	private void serializeInputOutput(boolean isInput, ILogicProcessStepGeneratedComponentModel stepInfo, org.w3c.dom.Element element, org.w3c.dom.Element flowElement) {
		HashMap map = null;
		String tagName = "input";
		
		if (isInput) {
			map=stepInfo.getInputs();
		} else {
			map=stepInfo.getOutputs();
			tagName="output";
		}
		// A step with no map for the chosen direction adds nothing.
		if (map==null) return;
		
		Iterator nameIterator = map.keySet().iterator();
		while(nameIterator.hasNext()) {
			String name = (String)nameIterator.next();
			// Values are cast to String, so the map must map parameter names to type names.
			String type = (String)map.get(name);
			org.w3c.dom.Element inputOutputElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", tagName);
			inputOutputElement.setAttribute("name", name);
			inputOutputElement.setAttribute("type", type);
			flowElement.appendChild(inputOutputElement);
		}
		
	}
	
	/**
	 * Writes one element per document name in the chosen set, using docType itself as the tag
	 * name.
	 */
	private void serializeSubscribedDocs(ILogicProcessStepGeneratedComponentModel stepInfo, org.w3c.dom.Element element, org.w3c.dom.Element flowElement, String docType) {
		
		HashSet<String> subscribeDocs = null;
		if(docType.equals("subscribeddoc")) {
			subscribeDocs = stepInfo.getInputSubscribedDocs();
		}
		else if(docType.equals("refProcessSubscribeddoc")) {
			subscribeDocs = stepInfo.getSubProcessInputSubscribedDocs();
		}
		else if(docType.equals("refProcessReturneddoc")) {
			subscribeDocs = stepInfo.getSubProcessOutputSubscribedDocs();
		}		
		// An unrecognised docType leaves the set null and returns here, which also keeps the later
		// element variable from being used while null.
		if(subscribeDocs == null) {
			return;
		}
		Iterator it = subscribeDocs.iterator();
		while(it.hasNext()) {
			  String name = (String)it.next();
			  
			  org.w3c.dom.Element subscribedDocElement = null;
			  
			  if(docType.equals("subscribeddoc")) {
				  subscribedDocElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "subscribeddoc");
			  }
			  else if(docType.equals("refProcessSubscribeddoc")) {
				  subscribedDocElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "refProcessSubscribeddoc");
			  }
			  else if(docType.equals("refProcessReturneddoc")) {
				  subscribedDocElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "refProcessReturneddoc");
			  }
			  
			  subscribedDocElement.setAttribute("name", name);
			  
			  flowElement.appendChild(subscribedDocElement);
		}	
	}
	
	/**
	 * Adds one trigger element per generated trigger model, recording its qualified name, logical
	 * server and trigger type.
	 */
	private void serializeTriggerInfo() {
		if (logicProcessGeneratedComponentsModel==null || element==null) {
			return ;
		}
		
		HashMap<String,ILogicProcessGeneratedTriggerModel> triggerMap = logicProcessGeneratedComponentsModel.getGeneratedTriggerModels();
		
		if (triggerMap==null) {
			return;
		}
		Iterator keys = triggerMap.keySet().iterator();
		while(keys.hasNext()) {
			// Although the map is keyed by logical server, the logicalserver attribute is read
			// from the trigger model instead of from this key.
			String logicServer = (String)keys.next();
			ILogicProcessGeneratedTriggerModel triggerModel = triggerMap.get(logicServer);
			org.w3c.dom.Element triggerElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", "trigger");
			triggerElement.setAttribute("name", triggerModel.getGeneratedTriggerQualName());
			triggerElement.setAttribute("logicalserver", triggerModel.getLogicServer());
			triggerElement.setAttribute("type", triggerModel.getTriggerType());
			element.appendChild(triggerElement);

		}
	}
	
/**
 * Mirrors serializeInputOutput for task-type data items: tagName selects the input or output map
 * and is also the tag of each name/type element added to flowElement.
 */
private void serializeTaskTypeDataItems(ILogicProcessStepGeneratedComponentModel stepInfo, org.w3c.dom.Element element, org.w3c.dom.Element flowElement, String tagName) {
		
		HashMap map = null;
		if(tagName.equals("taskTypeInputDataItems")) {
			map = stepInfo.getTaskTypeInputDataItems();
		}
		else if (tagName.equals("taskTypeOutputDataItems")) {
			map = stepInfo.getTaskTypeOutputDataItems();
		}
		
		// Any tagName other than the two known ones leaves the map null, so nothing is written.
		if(map == null)
			return;
		
		Iterator nameIterator = map.keySet().iterator();
		
		while(nameIterator.hasNext()) {
			String name = (String)nameIterator.next();
			String type = (String)map.get(name);
			org.w3c.dom.Element taskTypeDataItemElement = element.getOwnerDocument().createElementNS("http://www.vendor.example/bpm/2006/", tagName);
			taskTypeDataItemElement.setAttribute("name", name);
			taskTypeDataItemElement.setAttribute("type", type);
			flowElement.appendChild(taskTypeDataItemElement);
		}
		
	}
}
