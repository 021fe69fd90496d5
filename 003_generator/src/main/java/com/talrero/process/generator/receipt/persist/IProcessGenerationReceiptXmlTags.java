/*
 * Holds the element and attribute names of the process generation receipt XML;
 * ProcessGenerationReceiptDeserializer looks up every element and attribute it reads through these
 * constants, so changing a value changes what the reader finds.
 */
package com.talrero.process.generator.receipt.persist;

/**
 * XML tags and attributes of the Process Generation receipt
 */
public interface IProcessGenerationReceiptXmlTags {
	public static final String BPD_NS = "http://www.talrero.com/bpm/2006/";
	public static final String BPD = "businessProcessDiagram";
	public static final String PROCESS = "process";
	public static final String INPUT = "input";
	public static final String OUTPUT = "output";
	public static final String SUBSCRIBEDOC = "subscribeddoc";
	public static final String REFPROCSUBSCRIBEDOC = "refProcessSubscribeddoc";
	public static final String REFPROCRETURNDOC = "refProcessReturneddoc";
	public static final String CHILDPROCESSID= "childProcessId";
	public static final String STEP = "step";
	public static final String FLOW="flow";
	public static final String TRIGGER = "trigger";
	public static final String FILTER = "filter";
	public static final String CONDITION = "condition";
	public static final String PRTFRAGMENT = "prtfragment";
	/**
	 * XML names are case-sensitive, so this value must match the element's spelling exactly, mixed
	 * case included; the deserializer reads a server map only when exactly one such element
	 * exists.
	 */
	public static final String SERVERMAP = "LogicalServermap";
	public static final String SERVER = "server";
	public static final String FIELD = "field";
	public static final String TASK_TYPE_INPUT_DATAITEMS = "taskTypeInputDataItems";
	public static final String TASK_TYPE_OUTPUT_DATAITEMS = "taskTypeOutputDataItems";
	public static final String REFERENCED_PROCESS = "referencedProcess";
	
	public static final String UID = "uid";
	public static final String ID = "id";
	/**
	 * Read from several elements with different meanings: the process ID on the element given to
	 * deserializeProcessInfo, the generated component name on a flow, and the document or data
	 * item name on child elements.
	 */
	public static final String NAME = "name";
	public static final String LABEL = "label";
	/**
	 * On input, output and task-type data item elements it holds the item's type; on a trigger it
	 * is joined to the logical server to form the trigger's map key.
	 */
	public static final String TYPE = "type";
	
	public static final String VERSION = "version";
	public static final String PACKAGE= "generatedPackage";
	public static final String TASK_ID = "taskId";
	/**
	 * Differs from LOGICAL_SERVER only in case, and because attribute names are case-sensitive
	 * they name different attributes; the deserializer reads this one on servers, flows, triggers,
	 * fragments and calendars.
	 */
	public static final String LOGICALSERVER = "logicalserver";
	public static final String HOST = "host";
	public static final String PORT = "port"; 
	public static final String SIGNATURE = "signature";
	public static final String INPUT_MAPPING_SERVICE = "inputmappingservice";
	public static final String OUTPUT_MAPPING_SERVICE = "outputmappingservice";
	public static final String TASK_TYPE_ID = "taskTypeId";
	public static final String TASK_TYPE_NAME = "taskTypeName";
	public static final String COMPONENT_TO_INVOKE = "componentToInvoke";
	public static final String LOGICAL_SERVER = "logicalServer";
	public static final String IS_TASK = "isTask";
	public static final String IS_WMRULE = "isWmRule";
	public static final String IS_WSRECEIVE = "isWSReceive";
	public static final String SUBSCRIPTION_FILTER = "subscriptionFilter";
	public static final String PUBLISH_DOCNAME = "PublishDocname";
	public static final String VOLPTE = "VolPTE";
	public static final String STEP_TYPE = "StepType";
	public static final String ISJMS = "isJMS";
	public static final String ISEDA = "isEDA"; 
	public static final String BUSINESSCALENDAR = "BusinessCalendar";
	public static final String BUSINESSCALENDARALIAS = "BusinessCalendarAlias";
	public static final String TASK_ROUTING_RULE = "TaskRoutingRule";
        public static final String IS_DYNAMIC_REFPROCESS = "isDynamicReferencedProcess";
        public static final String JCR_FILENAME = "jcrFilename";
	public static final String INPUT_SCALAR_RECORD_NAME = "inputScalarRecordName";
	public static final String OUTPUT_SCALAR_RECORD_NAME = "outputScalarRecordName";
	public static final String INPUT_SCALAR_EVENT_NAME = "inputScalarEventName";
	public static final String OUTPUT_SCALAR_EVENT_NAME = "outputScalarEventName";
	
}
