/*
 * Defines no behavior: every member is a String constant, which Java makes public, static and
 * final, holding XML names and namespace URIs for diagram layout, step and flow kinds, timeouts,
 * KPIs, MWS and EDA settings. Each value is a compile-time constant, so the compiler copies it
 * into every class that reads it. A changed value therefore reaches those classes only after they
 * are recompiled. Several constants share one value, and many values do not match their constant
 * names, so match serialized data by value and never by constant name.
 */
package com.talrero.process.model.impl;

public interface IXmlTags {
	// steps are wrapped by businessProcessDiagram.
	// business steps, pools, containers are wrapped by process diagram
	String BPD_NS = "http://www.talrero.com/bpm/2006/";
	// NS for BPMN 2.0 diagram
	String BPMN_NS = "http://www.trisotech.com/definitions/_1275486223307";
	/**
	 * A namespace-aware parser compares namespace URIs character by character, so any edit to one
	 * of these three strings makes elements written under the old URI stop matching.
	 */
	String BPMN_DI_NS = "http://www.omg.org/spec/BPMN/20100524/DI";

	/**
	 * BPD and BPMN_BPD both hold "businessProcessDiagram", so a value read from XML cannot tell
	 * which constant was meant; changing one without the other splits them into two names.
	 */
	String BPD = "businessProcessDiagram";
	String BPC = "businessProcessConfig";
	String BPMN_BPD = "businessProcessDiagram";
	/**
	 * BPMN_DEF through BPMN_PRC_SEQ_FLOW are bare local names; the namespace each belongs to is
	 * not recorded here, so they must be paired with the right namespace constant when matching
	 * qualified names.
	 */
	String BPMN_DEF = "definitions";
	String BPMN_PROCESS = "process";
	String BPMN_PRC_IS_EXEC = "isExecutable";
	String BPMN_PRC_TASK = "task";
	String BPMN_DIAGRAM = "BPMNDiagram";
	/**
	 * BPMN_DI_DOC has the same value as DOCUMENTATION, and BPMN_DI_NAME the same as NAME, so the
	 * two members of each pair are interchangeable wherever only the value is compared.
	 */
	String BPMN_DI_DOC = "documentation";
	String BPMN_DI_ID = "id";
	String BPMN_DI_NAME = "name";
	String BPMN_DI_RESOLUTION = "resolution";
	String BPMN_DI_PLANE = "BPMNPlane";
	String BPMN_DI_SHAPE = "BPMNShape";
	String BPMN_DI_EDGE = "BPMNEdge";
	String BPMN_DI_WAYPOINT = "waypoint";
	String BPMN_DI_BPMN_ELEMENT = "BPMNElement";
	String BPMN_DI_BOUNDS = "Bounds";
	String BPMN_DI_LABEL = "BPMNLabel";
	String BPMN_PRC_INCOMING_TRNS = "incoming";
	String BPMN_PRC_OUTCOMING_TRNS = "outcoming";
	String BPMN_PRC_SEQ_FLOW = "sequenceFlow";

	/**
	 * STEP is the generic name "step", and the constants after it each name one kind of step; XML
	 * names compare whole, so a check against STEP never matches "invokeStep" or any other kind.
	 */
	String STEP = "step";
	String INVOKE_STEP = "invokeStep";
	String TERMINATE_STEP = "terminateStep";
	String RECEIVE_STEP = "receiveStep";
	String REPLY_STEP = "replyStep";
	String EMPTY_STEP = "emptyStep";
	String PUBLISH_STEP = "publishStep";
	String NONE_EVENT_STEP = "noneEventStep";
	String TIMER_EVENT_STEP = "timerEventStep";
	String CONDITIONAL_EVENT_STEP = "conditionalEventStep";
	String ERROR_EVENT_STEP = "errorEventStep";
	String SIGNAL_EVENT_STEP = "signalEventStep";

	String EVENT_TYPE = "eventType";
	
	String ANNOTATION = "annotation";

	String ANNOTATION_NODE = "annotationNode";

	/**
	 * The value is "poolReference", not "poolStep", so searching stored documents for the constant
	 * name finds nothing.
	 */
	String POOL_STEP = "poolReference";
	String GATEWAY_STEP = "gatewayStep";
	String POOL = "pool";
	String CONTAINER = "container";
	String SWIMLANE = "swimlane";
	String TRANSITION = "transition";

	String MESSAGE_FLOW = "messageFlow";

	String ANNOTATION_FLOW = "annotationFlow";

	String DATA_ITEM = "dataItem";
	String LOGICAL_DATA_ITEM = "logicalDataItem";
	String INPUT = "input";
	String OUTPUT = "output";
	String JOIN = "join";
	String JOINEXPRESSION = "joinExpression";
	String LOGGEDFIELDS = "loggedFields";
	String LOGGEDFIELD = "loggedField";
	String DOCNAME = "docName";
	String FIELDNAME = "fieldName";
	String FIELDALIAS = "fieldAlias";
	String FIELDDIMENSION = "fieldDimension";
	
	String FIELDTYPE = "fieldType";
	String FIELDPATH = "fieldPath";
	String MODE = "mode";

	String ORNAMENT = "ornamentImage";

	String VERSION = "version";
	String BUILD = "build";
	String UID = "uid";
	String ID = "Id";
	String NAME = "name";
	String TYPE = "type";
	
	
	String DIMENSION = "dimension";
	String STATE = "state";
	String DESCRIPTION = "description";
	String PACKAGE_NAME = "packageName";
	String BAM_PROCESS_KEY = "bamProcessKey";
	
	String DISPLAY_NAME = "displayName";
	String RUNTIME_VERSION = "runtimeVersion";
	String CREATOR = "creator";
	String POOL_NAME = "poolName";
	String CANVAS_POOL = "canvasPool";
	String SOURCE = "source";
	String TARGET = "target";
	String SOURCE_TERMINAL = "sourceTerminal";
	String TARGET_TERMINAL = "targetTerminal";
	String SOURCE_LOCATION = "sourceLocation";
	String TARGET_LOCATION = "targetLocation";
	String SOURCE_POOL = "sourcePool";
	String TARGET_POOL = "targetPool";
	String LINE_SHAPE = "lineShape";
	String CONDITION = "condition";
	String CONDITION_TYPE = "conditionType";
	String CONDITION_DESCRIPTION = "conditionDescription";
	String CONDITION_TEXT = "conditionText";
	
	String TASK_ID = "taskId";
	String INVOKE_NAME = "invokeName";
	String INVOKE_ID = "invokeId";
	String INVOKE_TYPE = "invokeType";
	String INVOKE_SUBTYPE = "ruleType";
	/**
	 * INVOKE_SUBTYPE is written as "ruleType", a word unrelated to its constant name.
	 */
	String ROUTING_RULE_SET = "routingRuleSet";
	String INVOKE_CONTAINER = "invokeContainer";
	String INVOKE_LOCATION = "invokeLocation";

	String OUTPUT_VARIABLE = "outputVariable";
	String INPUT_VARIABLE = "inputVariable";
	String INPUT_MESSAGE_TYPE = "inputMessageType";
	String OUTPUT_MESSAGE_TYPE = "outputMessageType";
	String JOINTYPE = "joinType";
	
	String SUPPRESS_JOIN_FAILURE = "suppressJoinFailure";
	String SYNCHRONIZATION_POINT = "synchronizationPoint";
	String ERROR_HANDLER = "errorHandler";
	String CANCEL_HANDLER = "cancelHandler";
	
	String TIMEOUT_HANDLER = "timeoutHandler";
	String FOCAL_ROLE = "focalRole";
	
	String RN_SYNC = "rnSync";
	String GEN_EDA_EVENTS = "generateEDAEvents";
	String GEN_UNSYNCHJOIN_DEADPATH = "unSynchJoinDeadPath";
	String FAIL_PROCESS = "failProcessOnStepFailure";
	String PROCESS_CATEGORY = "processCategory";
	String DYNAMIC_REFPROCESS = "dynamicReferenceProcess";
	String TASK_CASE = "taskCase";

	/**
	 * These generic names carry no prefix; the collapsed sizes and label sizes use their own
	 * separate names rather than these with a qualifier.
	 */
	String X = "x";
	String Y = "y";
	String WIDTH = "width";
	String HEIGHT = "height";
	String COLLAPSED_WIDTH = "collapsedWidth";
	String COLLAPSED_HEIGHT = "collapsedHeight";
	String SIZE = "size";
	String DEFAULT_LOCATION = "defaultLocation";
	String LABEL = "label";
	String LABEL_WIDTH = "labelWidth";
	String LABEL_HEIGHT = "labelHeight";
	String LOGICAL_SERVER = "logicalServer";

	String COLOR = "color";
	/**
	 * The stored name keeps the "is" prefix ("isCollapsed") that the constant name drops; IS_START
	 * and IS_INTERRUPTING keep it in both.
	 */
	String COLLAPSED = "isCollapsed";
	String EXTERNAL = "external";
	String ORIENTATION = "orientation";
	String HORIZONTAL = "horizontal";
	String VERTICAL = "vertical";

	String RED = "red";
	String GREEN = "green";
	String BLUE = "blue";

	String LABEL_RED = "labelRed";
	String LABEL_GREEN = "labelGreen";
	String LABEL_BLUE = "labelBlue";

	String EXTERNALIZE_CONDITIONS = "externalizeConditions";
	String RETRY_COUNT = "retryCount";
	String IS_START = "isStart";
	String IS_INTERRUPTING = "isInterrupting";
	String ALLOWS_SYNCHRONOUS_REPLY = "allowsSynchronousReply";
	String RECEIVE_PROTOCOL = "receiveProtocol";
	String RECEIVE_TYPE = "receiveType";
	String PORTTYPE = "portType";
	String OPERATION = "operation";

	String TIMEOUT_TYPE = "timeoutType";
	
	String IS_XPATH_TIMEOUT = "isXPathTimeout";
	String XPATH_TIMEOUT_VALUE = "xpathTimeoutValue";
	
	String TIMEOUT_VALUE = "timeoutValue";
	String TIMEOUT_STYLE = "timeoutStyle";
	String IS_STATIC_TIMEOUT = "isStaticTimeout";
	String DYNMAIC_FIELD_NAME = "dynamicFieldName";

	String IS_CALENDAR_TIMEOUT = "isCalendarTimeout";
	String CALENDAR_ALIAS = "calendarAlias";
	String CALENDAR_TIME = "calendarTime";
	String TIMEOUT = "timeout";
	
	String PIPELINE_CALENDAR_ALIAS = "pipelineCalendarAlias";
	String PIPELINE_CALENDAR_DAYS = "pipelineCalendarDays";
	String PIPELINE_CALENDAR_HOURS = "pipelineCalendarHours";
	String PIPELINE_CALENDAR_MINUTES = "pipelineCalendarMinutes";
	String DYNAMIC_CALENDAR_STATIC_ALIAS = "dynamicCalendarStaticAlias";
	String DYNAMIC_CALENDAR_STATIC_DAYS = "dynamicCalendarStaticDays";
	String DYNAMIC_CALENDAR_STATIC_HOURS = "dynamicCalendarStaticHours";
	String DYNAMIC_CALENDAR_STATIC_MINUTES = "dynamicCalendarStaticMinutes";

	String TEXT = "text";
	String DOCUMENTATION = "documentation";
	String PROPERTY = "property";
	String VALUE = "value";
	String IS_DEFAULT = "isDefault";
	String DEFAULT_FIELD_REFERENCE = "defaultFieldReference";

	String WM_EXPRESSION = "wmExpression";
	String WM_EXPRESSION_FILTER = "wmExpressionFilter";
	String WM_EXPRESSION_ROW = "row";
	String LEFT_OPERAND = "leftOperand";
	String OPERATOR = "operator";
	String RIGHT_OPERAND = "rightOperand";
	String CHAIN_OPERATOR = "chainOperator";
	String LEFT_FIELD_PATH = "leftFieldPath";
	String RIGHT_FIELD_PATH = "rightFieldPath";

	String LABEL_LAYOUT = "labelLayout";

	String EXTENDED_PROPERTY = "extendedProperty";
	String EXTENDED_PROPERTIES = "extendedProperties";
	
	/**
	 * These three hold plain words that look like values rather than names; LINE_SHAPE_CURVED is
	 * "curve", not "curved", so a comparison must use the shorter word.
	 */
	String LINE_SHAPE_STRAIGHT = "straight";
	String LINE_SHAPE_CURVED = "curve";
	String LINE_DASHED = "dashed";
	
	String REPLY_TO = "replyTo";
	String CORRELATION_SERVICE_NAME = "correlationServiceName";
	String CORRELATION_FIELD_NAME = "correlationFieldName";
	String USE_CORRELATION = "useCorrelation";
	
	
	String ORNAMENT_KEY = "ornamentKey";
	
	

	String OPTIMIZE_LOCALLY = "optimizeLocally";
	String EXPRESS_PIPELINE = "expressPipeline";
	String LOCAL_CORRELATION = "localCorrelation";
	
	String VOLATILE_TRANSITION = "volatileTransition";
	String VOLATILE_TRACKING = "volatileTracking";

	String MIN_LOG_LEVEL = "minLogLevel";
	/**
	 * QOS expands to "qualityOfService" in the data, and UNIT likewise stores "unitOfMeasure".
	 */
	String QOS = "qualityOfService";
	
	String STAGES = "stages";
	String STAGE = "stage";
	String STAGE_TYPE = "stageType";
	/**
	 * STAGE_START and STAGE_END are the bare words "start" and "end", unlike IS_START, whose value
	 * is "isStart"; the three are not interchangeable.
	 */
	String STAGE_START = "start";
	String STAGE_END = "end";
	String STOP_TRACKING_ON_BREACH = "stopTrackingOnBreach";
	
	String MILESTONES = "milestones";
	String MILESTONE = "milestone";
	/**
	 * MILESTONE_STEPID stores "stepUid", which follows the spelling of UID ("uid") rather than ID
	 * ("Id").
	 */
	String MILESTONE_STEPID = "stepUid";
	
	String BUSINESS_KPIS = "businessKPIs";
	String BUSINESS_KPI = "businessKPI";
	
	String ASSOCIATEDFIELD = "associatedField";
	String UNIT = "unitOfMeasure";
	String AGGREGATION_TYPE = "aggregationType";
	
	String KPI_DIMENSIONS = "kpiDimensions";
	String KPI_DIMENSION = "kpiDimension";
	String DIMENSIONS = "dimensions";
	
	String SYSTEM_KPIS = "systemKPIs";
	String SYSTEM_KPI = "systemKPI";

	String IN_USE = "inUse";
	
	String TNDOCS="tnDocs";
	String TN_BIZDOC="tnBizDoc";
	String BIZDOC_ID="bizDocID";
	String TN_SENDER="tnSender";
    String TN_RECEIVER="tnReceiver";
    
    

    String WRAPPER_SERVICE = "wrapperService";
    String INPUT_WRAPPER_SERVICE = "inputWrapperService";
    String OUTPUT_WRAPPER_SERVICE = "outputWrapperService";
    String QUEUETASK_WRAPPER_SERVICE = "queueTaskWrapperService";

    	
	//Using this for serialization of waypoints
	String BENDPOINT = "bendpoint";
	String INDEX = "index";
	
	String TERMINATE_STATUS = "terminateStatus";
	
	// MWS Related Tags
	
	String ESCALATE_FAILURE = "escalateFailure";
	
	/**
	 * PARTICIPANTS, PARTICIPANT and the WMBIZRULE names below begin with a capital letter, unlike
	 * most names here; a lower-case spelling will not match them.
	 */
	String PARTICIPANTS = "Participants";
	String PARTICIPANT = "Participant";
	
	String MWS_INFO = "MWSInfo";
	String MWS_URI = "mwsURI";
	String MWS_PROCESS_MODEL_URI = "mwsProcessModelURI";
	String MWS_PROCESS_MODEL_URL = "mwsProcessModelURL";
	String MWS_STATE = "mwsState";
	String MWS_REPO_USER = "mwsUser";
	/**
	 * IS_STEP_LOCK_REQUIRED is stored as "stepLock", and MWS_REPO_USER and MWS_REPO_ACTIVITY_DATE
	 * also hold values that differ from their constant names, so read the value before matching.
	 */
	String IS_STEP_LOCK_REQUIRED = "stepLock";
	String MWS_REPO_ACTIVITY_DATE = "mwsCheckinCheckOutDate";
	String IS_START_STEP_SERVICE_REQUIRED = "isStartStepServiceRequired";
	
	String EFORM_TEMPLATE = "eFormTemplate";
	String EFORM_CONTENT_REPOSITORY_FRIENDLY_NAME = "eFormContentRepositoryFriendlyName";
	String IS_EFORM = "isEForm";
	String FONT_DATA = "fontData";
	String FONT_FAMILY = "fontFamily";
	String FONT_SIZE = "fontSize";
	String FONT_STYLE = "fontStyle";
	String BOLD_FONT = "boldFont";
	String ITALIC_FONT = "italicFont";
	String FONT_COLOR = "fontColor";
	String IS_COMPENSATING = "isCompensating";
	String IS_TEST_AFTER = "isTestAfter";
	String LOOP_MAXIMUM = "loopMaximum";
	String LOOP_MAXIMUM_FIELD = "loopMaximumField";
	String CONTAINER_TYPE = "containerType";
	String WMBIZRULE_INPUTPARAMETERS = "InputParameters";
	String WMBIZRULE_INPUTPARAMETER = "InputParameter";
	String WMBIZRULE_OUTPUTPARAMETERS = "OutputParameters";
	String WMBIZRULE_OUTPUTPARAMETER = "OutputParameter";
	String WMBIZRULE_PARAMETERNAME = "ParameterName";
	String WMBIZRULE_CLASSNAME = "ClassName";
	
	String TRANSITION_LABEL_PREF="transitionLabelPref";
	String BPMN_STYLE = "bpmnStyle";
	
	String LEGACY_PUBLISH = "legacyPublish";

	String BOUNDARY_EVENTS = "boundaryEvents";
	
	String LANE_MAP = "laneMap";
	String LANE = "lane";
	String LANE_CHILD = "laneChild";
	String GATEWAY_TYPE = "gatewayType";
	String ENABLE_PROCESS_IN_TARGET_PROPERTY = "enableProcessInTarget";
	String ENABLE_PROCESS_FOR_TRACKING_IN_TARGET_PROPERTY = "enableProcessForTrackingInTarget";
	String STEPS_ENABLED_FOR_RESUBMIT_IN_TARGET = "stepsEnabledForResubmitInTarget";
	
	String EASE_OF_OPERATIONS = "easeOfOperations";
	String EDA_SUB_FILTER = "edaSubFilter";
	String EDA_SUB_FILTER_LANG = "edaSubFilterLang";
	/**
	 * EDA_EVENT_TYPE holds "edaEventQName", not a name built from "type".
	 */
	String EDA_EVENT_TYPE = "edaEventQName";
	
	/**
	 * The value orders its words as "jmsAliasConnection", the reverse of the constant name, and
	 * JMS_DESTINATION_NAME drops "Name" from its value.
	 */
	String JMS_CONNECTION_ALIAS = "jmsAliasConnection";
	String JMS_DESTINATION_NAME = "jmsDestination";
	String JMS_DESTINATION_TYPE = "jmsDestinationType";
	String EDA_INTRINSICS ="edaIntrinsics";
	String EDA_INTRINSIC_PROCESS_EVENT = "processEvent";
	String EDA_INSTRINSIC_PROCESS_LOG_MESSAGE_EVENT = "processLogEvent";
	String EDA_INSTRINSIC_PROCESS_ERROR_EVENT = "processErrorEvent";
	String EDA_INSTRINSIC_PROCESS_LOG_CUSTOMID_EVENT = "processLogCustomIdEvent";
	String EDA_INTRINSIC_STEP_EVENT = "stepEvent";
	String EDA_INTRINSIC_STEP_LOOP_EVENT = "stepLoopEvent";
	String EDA_INTRINSIC_STEP_TRANSITION_EVENT = "stepTransitionEvent";
	String EDA_INTRINSIC_STEP_ERROR_EVENT = "stepErrorEvent";
}
