/*
 * Rebuilds a LogicProcessGeneratedComponentsModel from the DOM element of a generation receipt.
 * deserializeProcessInfo copies the element's own attributes, then fills in turn the
 * logical-server map, the per-step component models, the triggers, the fragment models and the
 * business calendar map from matching descendant elements. Every lookup uses getElementsByTagName,
 * which searches all descendants, and every value comes from getAttribute, which returns an empty
 * string for a missing attribute, so absent data appears as empty strings or false flags rather
 * than nulls. A section with no matching elements is skipped and its setter is not called.
 */
package com.talrero.process.generator.receipt.persist;

import com.talrero.process.generator.model.ILogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicServerConnectionModel;

import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessGenerationReceiptDeserializer {

	/**
	 * Created once per deserializer and filled in place, so each call to deserializeProcessInfo
	 * returns this same object, and a section missing from a later element leaves what an earlier
	 * call stored.
	 */
	protected LogicProcessGeneratedComponentsModel generationReceipt = 
		new LogicProcessGeneratedComponentsModel();

	/**
	 * Each step reads the same element and writes a different part of the receipt, so the order
	 * only decides which setters run first.
	 */
	public LogicProcessGeneratedComponentsModel deserializeProcessInfo(Element element) {
		setCommonProperties(element);
		deserializeLogicalToPhysicalMap(element);
		deserializeStepInfo(element);
		deserializeTriggerInfo(element);
		deserializeRTFFragmentInfo(element);
		deserializeBusinessCalendarInfo(element);
		return generationReceipt;
	}
	
	private void setCommonProperties(Element element) {
		generationReceipt.set_processId(
				element.getAttribute(IProcessGenerationReceiptXmlTags.NAME));
		generationReceipt.set_processVersion(
				element.getAttribute(IProcessGenerationReceiptXmlTags.VERSION));

		generationReceipt.setGeneratedPackage(
				element.getAttribute(IProcessGenerationReceiptXmlTags.PACKAGE));
		generationReceipt.set_processLabel(
				element.getAttribute(IProcessGenerationReceiptXmlTags.LABEL));
		// Boolean.parseBoolean is true only for "true" in any case, so a missing flag attribute,
		// read as an empty string, becomes false.
		generationReceipt.setVolPTE(Boolean.parseBoolean(
				element.getAttribute(IProcessGenerationReceiptXmlTags.VOLPTE)));
		generationReceipt.setIsJMS(Boolean.parseBoolean(
				element.getAttribute(IProcessGenerationReceiptXmlTags.ISJMS)));
		generationReceipt.setIsEDA(Boolean.parseBoolean(
				element.getAttribute(IProcessGenerationReceiptXmlTags.ISEDA)));
	}
	
	private void deserializeLogicalToPhysicalMap(Element processNode) {
		NodeList serverMapNodeList = 
			processNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.SERVERMAP);		
		// Zero or several LogicalServermap elements both leave the server map unset; only a single
		// map is read.
		if (serverMapNodeList == null || serverMapNodeList.getLength() != 1) {
			return;
		}
		Element serverMapNode = (Element)serverMapNodeList.item(0);
		if (serverMapNode == null) {
			return;
		}
		NodeList serverNodeList = 
			serverMapNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.SERVER);
		if (serverNodeList == null || serverNodeList.getLength() == 0) {
			return;
		}
		// Keyed by the logicalserver attribute; servers sharing a name overwrite each other so the
		// last in document order is kept, and host and port stay the strings found in the XML.
		HashMap<String, ILogicServerConnectionModel> serverMap = 
			new HashMap<String, ILogicServerConnectionModel>();
		for (int i=0; i < serverNodeList.getLength(); i++) {
			Element logicalServerNode = (Element)serverNodeList.item(i);
			LogicServerConnectionModel logicalServerInfo = 
				new LogicServerConnectionModel();
			String logicalServerName = 
				logicalServerNode.getAttribute(IProcessGenerationReceiptXmlTags.LOGICALSERVER);
			logicalServerInfo.setServername(logicalServerName);
			logicalServerInfo.setHost(
					logicalServerNode.getAttribute(IProcessGenerationReceiptXmlTags.HOST));
			logicalServerInfo.setPort(
					logicalServerNode.getAttribute(IProcessGenerationReceiptXmlTags.PORT));
			serverMap.put(logicalServerName, logicalServerInfo);
		}
		generationReceipt.set_serverMap(serverMap);
	}
	
	/**
	 * Builds one step model per flow element, keyed by its id attribute, and stores the whole map
	 * on the receipt. Child lookups such as inputs and subscribed documents run on the flow
	 * element itself, so they only see that flow's descendants.
	 */
	private void deserializeStepInfo(Element processNode) {
		NodeList flowNodeList = 
			processNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.FLOW);
		if (flowNodeList == null || flowNodeList.getLength() == 0) {
			return;
		}
		HashMap<String, ILogicProcessStepGeneratedComponentModel> stepInfoMap = 
			new HashMap<String, ILogicProcessStepGeneratedComponentModel>();
		for (int i=0; i < flowNodeList.getLength(); i++) {
			Element flowNode = (Element)flowNodeList.item(i);
			String stepId = flowNode.getAttribute(IProcessGenerationReceiptXmlTags.ID);
			ILogicProcessStepGeneratedComponentModel stepInfo = 
				new LogicProcessStepGeneratedComponentModel();
			stepInfo.setGeneratedComponentQualifiedName(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.NAME));
			stepInfo.setLogicServer(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.LOGICALSERVER));
			stepInfo.setStepType(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.STEP_TYPE));
			stepInfo.setProcessStepId(stepId);
			// Called once for inputs and once for outputs; each call sets its map only when the
			// flow has matching elements.
			deserializeInputOutput(stepInfo, flowNode, true);
			deserializeInputOutput(stepInfo, flowNode, false);
			deserializeSubscribedDocs(stepInfo, flowNode);
			deserializeRefProcessSubscribedDocs(stepInfo, flowNode);
			deserializeRefProcessReturnedDocs(stepInfo, flowNode);
			deserializeTaskTypeDataItems(
					stepInfo, flowNode, IProcessGenerationReceiptXmlTags.TASK_TYPE_INPUT_DATAITEMS);
			deserializeTaskTypeDataItems(
					stepInfo, flowNode, IProcessGenerationReceiptXmlTags.TASK_TYPE_OUTPUT_DATAITEMS);
			stepInfo.setInputMappingService(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.INPUT_MAPPING_SERVICE));
			stepInfo.setOutputMappingService(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.OUTPUT_MAPPING_SERVICE));
			stepInfo.setInputScalarRecordName(flowNode.getAttribute(IProcessGenerationReceiptXmlTags.INPUT_SCALAR_RECORD_NAME));
			stepInfo.setOutputScalarRecordName(flowNode.getAttribute(IProcessGenerationReceiptXmlTags.OUTPUT_SCALAR_RECORD_NAME));
			stepInfo.setInputScalarNSEventName(flowNode.getAttribute(IProcessGenerationReceiptXmlTags.INPUT_SCALAR_EVENT_NAME));
			stepInfo.setOutputScalarNSEventName(flowNode.getAttribute(IProcessGenerationReceiptXmlTags.OUTPUT_SCALAR_EVENT_NAME));
			
			stepInfo.setTaskTypeId(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.TASK_TYPE_ID));
			stepInfo.setTaskTypeName(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.TASK_TYPE_NAME));
                        stepInfo.setIsDynamicReferencedProcess(
                            Boolean.parseBoolean(flowNode.getAttribute(IProcessGenerationReceiptXmlTags.IS_DYNAMIC_REFPROCESS)));
			stepInfo.setTaskRoutingRule(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.TASK_ROUTING_RULE));
			stepInfo.setGeneratedComponentToInvokeQualName(
					flowNode.getAttribute(
							IProcessGenerationReceiptXmlTags.COMPONENT_TO_INVOKE));
			// equalsIgnoreCase makes "TRUE" and "True" count as true; any other value, including
			// the empty string for a missing attribute, leaves the flag false.
			String sIsTask = 
				flowNode.getAttribute(IProcessGenerationReceiptXmlTags.IS_TASK);
			boolean isTask = false;
			if (sIsTask != null && sIsTask.equalsIgnoreCase("true")) {
				isTask = true;
			}
			stepInfo.setIsTask(isTask);
			String sIsWmRule = 
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.IS_WMRULE);
			boolean isWmRule = false;
			if(sIsTask != null && sIsWmRule.equalsIgnoreCase("true"))
			{
				isWmRule =true;
			}
			stepInfo.setIsWmRule(isWmRule);
			String sIsWSReceive = 
				flowNode.getAttribute(IProcessGenerationReceiptXmlTags.IS_WSRECEIVE);
			boolean isWSReceive = false;
			// getAttribute never returns null, so a missing attribute compares as an empty string
			// and leaves isWSReceive false.
			if (sIsWSReceive.equalsIgnoreCase("true")) {
				isWSReceive = true;
			}
			stepInfo.setIsWSReceive(isWSReceive);
			stepInfo.setChildProcessId(
					flowNode.getAttribute(IProcessGenerationReceiptXmlTags.CHILDPROCESSID));
			String publishDocname = 
				flowNode.getAttribute(IProcessGenerationReceiptXmlTags.PUBLISH_DOCNAME);
			stepInfo.setPublishDocname(publishDocname);
			String subscriptionFilter = 
				flowNode.getAttribute(IProcessGenerationReceiptXmlTags.SUBSCRIPTION_FILTER);
			stepInfo.setSubscriptionFilter(subscriptionFilter);
                        
                        String eFormContentRepositoryFriendlyName = 
                                flowNode.getAttribute(IProcessGenerationReceiptXmlTags.JCR_FILENAME);
                        stepInfo.setEFormContentRepositoryFriendlyName(
                                        eFormContentRepositoryFriendlyName);

			// Flows with the same id replace earlier ones, and flows without an id all share the
			// empty-string key, the last one winning.
			stepInfoMap.put(stepId, stepInfo);
		}
		generationReceipt.setProcessStepGeneratedComponentModels(stepInfoMap);
	}
	
	/**
	 * Collects the name of each subscribeddoc under the flow into a set, so repeated names appear
	 * once and document order is not kept; nothing is stored when the flow has none.
	 */
	private void deserializeSubscribedDocs(
			ILogicProcessStepGeneratedComponentModel stepInfo, Element flowNode) {

		NodeList list = 
			flowNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.SUBSCRIBEDOC);
		if (list == null || list.getLength() == 0) {
			return;
		}

		HashSet<String> set = new HashSet<String>();		
		for (int i=0; i < list.getLength(); i++) {
			Element el = (Element)list.item(i);
			set.add(el.getAttribute(IProcessGenerationReceiptXmlTags.NAME));
		}
		stepInfo.setInputSubscribedDocs(set);
	}

	/**
	 * Same pattern as deserializeSubscribedDocs for refProcessSubscribeddoc elements, storing the
	 * names as the step's subprocess input documents.
	 */
	private void deserializeRefProcessSubscribedDocs(
					ILogicProcessStepGeneratedComponentModel stepInfo, Element flowNode) {

		NodeList list = flowNode.getElementsByTagName(
				IProcessGenerationReceiptXmlTags.REFPROCSUBSCRIBEDOC);
		if (list == null || list.getLength() == 0) {
			return;
		}

		HashSet<String> set = new HashSet<String>();		
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element)list.item(i);
			set.add(el.getAttribute(IProcessGenerationReceiptXmlTags.NAME));
		}
		stepInfo.setSubProcessInputSubscribedDocs(set);
	}
	
	/**
	 * Likewise for refProcessReturneddoc elements, stored as the step's subprocess output
	 * documents.
	 */
	private void deserializeRefProcessReturnedDocs(
					ILogicProcessStepGeneratedComponentModel stepInfo, Element flowNode) {

		NodeList list = flowNode.getElementsByTagName(
				IProcessGenerationReceiptXmlTags.REFPROCRETURNDOC);
		if (list == null || list.getLength() == 0) {
			return;
		}

		HashSet<String> set = new HashSet<String>();		
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element)list.item(i);
			set.add(el.getAttribute(IProcessGenerationReceiptXmlTags.NAME));
		}
		stepInfo.setSubProcessOutputSubscribedDocs(set);
	}
	
	/**
	 * Maps each input or output element's name to its type; a repeated name keeps the last type,
	 * so two inputs named order with types A then B leave order mapped to B.
	 */
	private void deserializeInputOutput(
			ILogicProcessStepGeneratedComponentModel stepInfo, 
			Element flowNode, 
			boolean isInput) {
		String tagName = IProcessGenerationReceiptXmlTags.INPUT;
		if (!isInput) {
			tagName = IProcessGenerationReceiptXmlTags.OUTPUT;
		}
		HashMap<String,String> map = new HashMap<String,String>();
		NodeList list = flowNode.getElementsByTagName(tagName);
		if (list == null || list.getLength() == 0) {
			return;
		}
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element)list.item(i);
			map.put(
					el.getAttribute(IProcessGenerationReceiptXmlTags.NAME),
					el.getAttribute(IProcessGenerationReceiptXmlTags.TYPE));
		}
		if (isInput) {
			stepInfo.setInputs(map);
		} else {
			stepInfo.setOutputs(map);
		}
		
	}
	
	/**
	 * Keys each trigger model by logical server plus type, so one server can hold several triggers
	 * as long as their types differ.
	 */
	private void deserializeTriggerInfo(Element processNode) {
		NodeList triggerList = 
			processNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.TRIGGER);
		if (triggerList == null || triggerList.getLength() == 0) {
			return;
		}
		HashMap<String, ILogicProcessGeneratedTriggerModel> triggerInfoMap = 
			new HashMap<String, ILogicProcessGeneratedTriggerModel>();
		for (int i=0; i < triggerList.getLength(); i++) {
			Element triggerNode = (Element)triggerList.item(i);
			LogicProcessGeneratedTriggerModel triggerModel = 
				new LogicProcessGeneratedTriggerModel();
			String logicalServer = 
				triggerNode.getAttribute(IProcessGenerationReceiptXmlTags.LOGICALSERVER);
			triggerModel.setGeneratedTriggerQualName(
					triggerNode.getAttribute(IProcessGenerationReceiptXmlTags.NAME));
			triggerModel.setLogicServer(
					triggerNode.getAttribute(IProcessGenerationReceiptXmlTags.LOGICALSERVER));
			String triggerType = 
				triggerNode.getAttribute(IProcessGenerationReceiptXmlTags.TYPE);
			// With logical server LS1 and type T the key is "LS1-T"; an empty type leaves the key
			// "LS1", and two triggers with the same key keep only the later one.
			String triggerMapKey = logicalServer;
			if (triggerType != null && !triggerType.equals("")) {
				triggerMapKey = logicalServer+"-"+triggerType;
			}
			triggerInfoMap.put(triggerMapKey, triggerModel);
		}
		generationReceipt.setTriggerModels(triggerInfoMap);
	}

	/**
	 * Builds one fragment model per prtfragment element, keyed by the logical server attribute, so
	 * at most one fragment per logical server survives, the last in document order.
	 */
	private void deserializeRTFFragmentInfo(Element processNode) {
		NodeList prtFragmentList = 
			processNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.PRTFRAGMENT);
		if (prtFragmentList == null || prtFragmentList.getLength() == 0) {
			return;
		}
		HashMap<String, ILogicProcessGeneratedPRTFragmentModel> prtFragmentInfoMap = 
			new HashMap<String, ILogicProcessGeneratedPRTFragmentModel>();
		for (int i=0; i < prtFragmentList.getLength(); i++) {
			Element prtFragmentNode = (Element)prtFragmentList.item(i);
			// fragmentId holds the logicalserver attribute, which serves both as the map key and
			// as the model's logic server.
			String fragmentId = 
				prtFragmentNode.getAttribute(IProcessGenerationReceiptXmlTags.LOGICALSERVER);
			String fragmetName = 
				prtFragmentNode.getAttribute(IProcessGenerationReceiptXmlTags.NAME);
			
			LogicProcessGeneratedPRTFragmentModel logicProcessGeneratedPRTFragmentModel =
				new LogicProcessGeneratedPRTFragmentModel();
			logicProcessGeneratedPRTFragmentModel.setFragmentQualifiedName(fragmetName);
			logicProcessGeneratedPRTFragmentModel.setLogicServer(fragmentId);		
			prtFragmentInfoMap.put(fragmentId, logicProcessGeneratedPRTFragmentModel);
		}
		generationReceipt.setPRTFragments(prtFragmentInfoMap);
	}

	/**
	 * Maps each business calendar alias to its logical server; a repeated alias keeps the last
	 * server in document order.
	 */
	private void deserializeBusinessCalendarInfo(Element processNode) {
		NodeList calendarList = 
			processNode.getElementsByTagName(IProcessGenerationReceiptXmlTags.BUSINESSCALENDAR);
		if (calendarList == null || calendarList.getLength() == 0) {
			return;
		}
		HashMap<String, String> calendarInfoMap = 
			new HashMap<String, String>();
		for (int i=0; i < calendarList.getLength(); i++) {
			Element calendarNode = (Element)calendarList.item(i);
			String calendarAlias =  
				calendarNode.getAttribute(IProcessGenerationReceiptXmlTags.BUSINESSCALENDARALIAS);
			String logicalServer = 
				calendarNode.getAttribute(IProcessGenerationReceiptXmlTags.LOGICALSERVER);
			calendarInfoMap.put(calendarAlias, logicalServer);
		}
		generationReceipt.set_processBusinessCalendarList(calendarInfoMap);
	}
	
	/**
	 * Shared by the task-type input and output lists; tagName both selects the elements and
	 * decides which setter receives the name-to-type map.
	 */
	private void deserializeTaskTypeDataItems(
					ILogicProcessStepGeneratedComponentModel stepInfo, 
					Element flowNode,
					String tagName) {

		HashMap<String,String> map = new HashMap<String,String>();
		NodeList list = flowNode.getElementsByTagName(tagName);
		if (list == null || list.getLength() == 0) {
			return;
		}
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element)list.item(i);
			map.put(el.getAttribute(IProcessGenerationReceiptXmlTags.NAME),
					el.getAttribute(IProcessGenerationReceiptXmlTags.TYPE));
		}
		// A tagName matching neither constant builds the map but stores it nowhere.
		if (tagName.equals(IProcessGenerationReceiptXmlTags.TASK_TYPE_INPUT_DATAITEMS)) {
			stepInfo.setTaskTypeInputDataItems(map);
		} else if (tagName.equals(IProcessGenerationReceiptXmlTags.TASK_TYPE_OUTPUT_DATAITEMS)){
			stepInfo.setTaskTypeOutputDataItems(map);
		}
		
	}
	
}
