package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;

import javax.xml.namespace.QName;

/**
 * Holds constants used by the Modeler
 */
public interface IModelerConstants {

    // declaration of RGB values
    public static final int SWIMLANE_RED = 255;
    /**
     * The swimlane fill is RGB(255,255,204); each channel is in the range 0..255.
     */
    public static final int SWIMLANE_GREEN = 255;
    public static final int SWIMLANE_BLUE = 204;

    /**
     * The swimlane label is RGB(221,238,255).
     */
    public static final int SWIMLANE_LABEL_RED = 221;
    public static final int SWIMLANE_LABEL_GREEN = 238;
    public static final int SWIMLANE_LABEL_BLUE = 255;

    /**
     * The pool label is RGB(153,204,255).
     */
    public static final int POOL_LABEL_RED= 153;
    public static final int POOL_LABEL_GREEN = 204;
    public static final int POOL_LABEL_BLUE = 255;

    /**
     * Transitions are pure blue, RGB(0,0,255).
     */
    public static final int TRANSITION_RED = 0;
    public static final int TRANSITION_GREEN = 0;
    public static final int TRANSITION_BLUE = 255;

    // message flow
    public static final int MESSAGE_FLOW_RED = 100;
    /**
     * Message flows are grey, RGB(100,100,100).
     */
    public static final int MESSAGE_FLOW_GREEN = 100;
    public static final int MESSAGE_FLOW_BLUE = 100;

    /**
     * Width by height. The vertical minimum is the horizontal one transposed: 120x200 against
     * 200x120.
     */
    public static final Dimension MINIMUM_VERTICAL_SWIMLANE_DIMENSION = new Dimension(120, 200);
    public static final Dimension MINIMUM_HORIZONTAL_SWIMLANE_DIMENSION = new Dimension(200, 120);

    //bpd and wm wrapper service generation
    public static final String DEFAULT_LOGICAL_SERVER = "Default";

    /**
     * Generated names are built as base plus suffix, e.g. a step "A" gives "A_input" and
     * "A_output".
     */
    public static final String HARDCODED_NAMESPACE_URI = "ProcessNamespace"; //$NON-NLS-1$
    public static final String PROCESS_PARTNER_LINK =  "myProcess";//$NON-NLS-1$
    public static final String PROCESS_PORT_TYPE =  "myProcessPortType";//$NON-NLS-1$
    public static final String PROCESS_OPERATION = "myProcessOperation"; //$NON-NLS-1$
    public static final String INPUT_VARIABLE_SUFFIX = "_input";//$NON-NLS-1$
    public static final String OUTPUT_VARIABLE_SUFFIX = "_output";//$NON-NLS-1$
    /**
     * Has the same value as MAPPING_SUFFIX; change both together or generated mapping names will
     * differ.
     */
    public static final String MAPPING_ACTIVITY_SUFFIX = "_MAP";//$NON-NLS-1$
    public static final String PRIMARY_ACTIVITY_SUFFIX = "_operation";//$NON-NLS-1$
    public static final String MOP_FILE_URI_SUFFIX = ".mop";//$NON-NLS-1$
    public static final String MOP_FILE_URI_MIDDLE = "_step_";//$NON-NLS-1$
    /**
     * The MOP namespace is this prefix plus source, then ":::to:::", then target.
     */
    public static final String MOP_NAMESPACE_PREFIX =  "http://www.talrero.com/2005/mop/:::";//$NON-NLS-1$
    public static final String MOP_NAMESPACE_NAME_SEPARATOR = ":::to:::";//$NON-NLS-1$
    public static final String MOP_PORT_TYPE_NAME =  "transform";//$NON-NLS-1$
    public static final String MOP_OPERATION_NAME =  "transform";//$NON-NLS-1$
    /**
     * Has the same text as UNCONFIGURED; both mark a data item with no type.
     */
    public static final String UNTYPED_XSD_TYPE = "Unconfigured";
    public static final String UNCONFIGURED = "Unconfigured";//$NON-NLS-1$
    public static final String TASK_INPUT_ENV_SUFFIX = "InputEnv"; //$NON-NLS-1$
    public static final String TASK_OUTPUT_ENV_SUFFIX = "OutputEnv"; //$NON-NLS-1$

    public static final String TASK_QUEUE_INFO = "TaskQueueInfo";
    public static final String TASK_COMPLETION_INFO = "TaskCompletionInfo";

    /**
     * Namespace "pub.task" with local names equal to TASK_QUEUE_INFO and TASK_COMPLETION_INFO;
     * these must stay in step.
     */
    public static final QName TASK_ENV_INPUT_TYPE = new QName("pub.task","TaskQueueInfo");
    public static final QName TASK_ENV_OUTPUT_TYPE = new QName("pub.task","TaskCompletionInfo");

    // process step ext properties
    public static final String WRAPPER_RETRIES_EXTPROPERTY = "retries";//$NON-NLS-1$
    public static final String WRAPPER_RETRY_INTERVAL_EXTPROPERTY = "retryInterval";//$NON-NLS-1$
    public static final String REFPROCESS_INPUT_EXTPROPERTY = "refProcessInput";//$NON-NLS-1$
    public static final String REFPROCESS_OUTPUT_EXTPROPERTY = "refProcessOutput";//$NON-NLS-1$
    public static final String CALLACTIVITY_NONEEVENTS_EXTPROPERTY = "noneStartsEvents";//$NON-NLS-1$
    public static final String RULE_PROJECTFOLDER_EXTPROPERTY = "ruleProjectFolder";//$NON-NLS-1$

    public static final String ARIS_MODEL_CSURL = "aris_model_csurl";//$NON-NLS-1$
    public static final String ARIS_MODEL_CSID = "aris_model_csid";//$NON-NLS-1$
    public static final String ARIS_MODEL_GUID = "aris_model_guid";//$NON-NLS-1$
    public static final String ARIS_SUBFLOW_ID = "ARIS_SUBFLOW_ID";//$NON-NLS-1$
    public static final String ARIS_CHILD_PROCESS_CSID = "ARIS_CHILD_PROCESS_CSID";//$NON-NLS-1$

    // step defaults
    public static final String DEFAULT_WRAPPER_RETRIES_SETTING = "0"; //$NON-NLS-1$
    /**
     * The retry interval is a string in milliseconds: "60000" is 60 seconds. Zero retries by
     * default.
     */
    public static final String DEFAULT_WRAPPER_RETRY_INTERVAL_SETTING = "60000"; //$NON-NLS-1$

    // business process logging levels
    public static final int LOG_NOTHING = 1;
    public static final int LOG_ERRORS_ONLY = 2;
    public static final int LOG_PROCESS_ONLY = 3;
    public static final int LOG_PROCESS_AND_START_STEPS = 4;
    public static final int LOG_PROCESS_AND_ALL_STEPS = 5;
    public static final int LOG_PROCESS_AND_ALL_LOOPED_STEPS = 6;

    // pex
    public static final String PEX_STEP_URI = "stepURI";//$NON-NLS-1$
    /**
     * The value's spelling is the stored key; changing it breaks lookups of existing properties.
     */
    public static final String PEX_STEP_IMPLEMENTATION_REPORT = "implemetaionReport";

    // task headless wiring
    public static final String TASK_INPUTMAP_SUFFIX = "InputMapService";//$NON-NLS-1$
    public static final String TASK_OUTPUTMAP_SUFFIX  = "OutputMapService";//$NON-NLS-1$
    public static final String TASK_QUEUETASK_SUFFIX  = "QueueTask";//$NON-NLS-1$


    // decision table headless wiring
    public static final String WMRULE_INPUTMAP_SUFFIX = "InputMapService";//$NON-NLS-1$
    public static final String WMRULE_OUTPUTMAP_SUFFIX  = "OutputMapService";//$NON-NLS-1$

    // reference process wrapper generation suffices/prefices
    public static final String REFPROC_WRAPPER_START_PREFIX = "PRESUB_"; //$NON-NLS-1$
    public static final String REFPROC_WRAPPER_END_PREFIX = "POSTSUB_"; //$NON-NLS-1$

    // call activity wrapper generation suffices/prefices
    public static final String CALLACTIVITY_WRAPPER_START_PREFIX = "PRECALL_"; //$NON-NLS-1$
    public static final String CALLACTIVITY_WRAPPER_END_PREFIX = "POSTCALL_"; //$NON-NLS-1$

    // container generation suffices/prefices
    public static final String CONTAINER_WRAPPER_START_SUFFIX = "_Start";   //$NON-NLS-1$
    public static final String CONTAINER_WRAPPER_END_SUFFIX = "_End";   //$NON-NLS-1$

    // data mapping generation suffices/prefices
    public static final String MAPPING_SUFFIX = "_MAP";//$NON-NLS-1$

    // eform step attributes
    public static final String EFORM_TEMPLATE_PROPERTY = "eFormTemplateName";//$NON-NLS-1$
    public static final String EFORM_CONTENT_REPOSITORY_FRIENDLY_NAME_PROPERTY = "eFormContentRepositoryFriendlyName";//$NON-NLS-1$

    // Decision Tables in process steps
    public static final String RULESET_CATEGORY_EXTPROPERTY = "ruleSetCategory";//$NON-NLS-1$
    public static final String RULESET_NAME_EXTPROPERTY = "ruleSetName";//$NON-NLS-1$

    public static final String DECISIONTABLE_SUFFIX = ".decisiontable";//$NON-NLS-1$
    public static final String DECISIONTREE_SUFFIX = ".decisiontree";//$NON-NLS-1$
    public static final String RULESET_SUFFIX = ".ruleset";//$NON-NLS-1$

    /**
     * Note - these are two character identifiers used in the source repository
     */
    public static final String DECISIONTABLE_CATEGORY_CODE = "DT";//$NON-NLS-1$
    public static final String DECISIONTREE_CATEGORY_CODE = "D3";//$NON-NLS-1$
    public static final String RULESET_CATEGORY_CODE = "RS";//$NON-NLS-1$


    /**
     * Note - these are integer identifiers used in the new source repository
     */
    public static final int DECISIONTABLE_CATEGORY_CODE_INT = 9;
    public static final int DECISIONTREE_CATEGORY_CODE_INT = 13;
    public static final int RULESET_CATEGORY_CODE_INT = 5;

	/*
	 * Rule repository version
	 */
	public static final int WMRULE_LOGICALDATAITEMS_TYPE = 1;
	public static final int WMRULE_CLASSNAMEDATAITEMS_TYPE = 2;
	public static final String WMRULE_DOCTYPE_SEPERATOR = "/.doctype/";//$NON-NLS-1$
	
	
    //EDA - The prefix used to build the namespace for an EDA published event NS record
    public static final String EDA_NAMESPACE_PREFIX = "http://namespaces.softwareag.com/EDA/"; //$NON-NLS-1$
    //EDA - A flag to indicate that the event project folder name has a different name to the published event
    // this hint must be included in the NS record, and when the adapter runtime picks up the event, it
    // will know what the event type/provider is.
    public static final String EDA_EVENT_PROJECT_NAME = "eventProjectName"; //$NON-NLS-1$
    /**
     * Stored in the NS record so the runtime can resolve the event type when the project folder
     * name differs from the event name.
     */
    public static final String EDA_NS_HINT = "EDAEventQName"; //$NON-NLS-1$
    //EDA - The prefix used to build the new event type from the provider and event name
    public static final String EDA_EVENT_TYPE_PREFIX_HINT = "EventTypePrefix"; //$NON-NLS-1$
    public static final String EDA_TRIGGER = "EDA"; //$NON-NLS-1$
    public static final String AAPS_NS = "http://www.talrero.com/aa/"; //$NON-NLS-1$
    //Default dimensions
    public static final Dimension DEFAULT_STEP_DIMENSION = new Dimension(93,60);
    public static final Dimension DEFAULT_82_STEP_DIMENSION = new Dimension(83,53);
    /**
     * A 1x1 minimum means these shapes can shrink to almost nothing.
     */
    public static final Dimension DEFAULT_STEP_MINIMUM_DIMENSION = new Dimension(1,1);

    public static final Dimension DEFAULT_EVENT_DIMENSION = new Dimension(28,28);
    public static final Dimension DEFAULT_82_EVENT_DIMENSION = new Dimension(34,34);
    public static final Dimension DEFAULT_EVENT_MINIMUM_DIMENSION = new Dimension(1,1);

    public static final Dimension DEFAULT_BOUNDARY_EVENT_DIMENSION = new Dimension(28,28);
    public static final Dimension DEFAULT_BOUNDARY_EVENT_MINIMUM_DIMENSION = new Dimension(1,1);

    public static final Dimension DEFAULT_GATEWAY_DIMENSION = new Dimension(34,34);
    public static final Dimension DEFAULT_GATEWAY_MINIMUM_DIMENSION = new Dimension(1,1);

    public static final Dimension DEFAULT_CONTAINER_DIMENSION = new Dimension(400,150);
    /**
     * A collapsed container matches the default step size of 93x60, and its minimum equals its
     * default.
     */
    public static final Dimension DEFAULT_CONTAINER_MINIMUM_DIMENSION =  new Dimension(324,124);
    public static final Dimension DEFAULT_CONTAINER_COLLAPSED_DIMENSION = new Dimension(93,60);
    public static final Dimension DEFAULT_CONTAINER_COLLAPSED_MINIMUM_DIMENSION =  new Dimension(93,60);

    public static final Dimension DEFAULT_ANNOTATION_DIMENSION = new Dimension(100,100);
    public static final Dimension DEFAULT_ANNOTATION_MINIMUM_DIMENSION = new Dimension(50,50);
    public static final Dimension DEFAULT_ANNOTATION_NODE_DIMENSION = new Dimension(100,30);
    public static final Dimension DEFAULT_ANNOTATION_NODE_MINIMUM_DIMENSION = new Dimension(100, 30);

    public static final Dimension DEFAULT_HORIZONTAL_POOL_DIMENSION = new Dimension(700,150);
    public static final Dimension DEFAULT_VERTICAL_POOL_DIMENSION = new Dimension(150,700);

    /**
     * The width of the pool's label bar, which is added next to the lanes' area.
     */
    public static final int POOL_BORDER_GRAB_BAR_WIDTH = 30;
}
