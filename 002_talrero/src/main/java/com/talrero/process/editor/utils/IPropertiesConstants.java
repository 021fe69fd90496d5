/*
 * Collects shared constants for a property-editing UI as implicitly public static final interface
 * fields: a label width, a spacing value, string keys that name properties of steps, models,
 * rules, tasks and processes, and upper bounds and unit codes for durations. FIXED_LABEL_WIDTH is
 * computed once, when the interface is initialized, by looking up a message bundle entry twice and
 * parsing it as an integer. A non-numeric bundle value therefore makes that initialization throw
 * NumberFormatException rather than fall back to 150.
 */
package com.talrero.process.editor.utils;

import com.talrero.process.editor.Messages;

public interface IPropertiesConstants {

	// Fixed label width; falls back to 150 when the message bundle gives no value
	int FIXED_LABEL_WIDTH = Messages.getString("PropertySection.FixedLableWidth")!=null ? new Integer(Messages.getString("PropertySection.FixedLableWidth")).intValue():150; //$NON-NLS-1$
		
	int ADJUSTMENT = 6;

	/**
	 * Each key below is a plain string literal, so code that stores a property and code that reads
	 * it back agree only if both use the same constant; editing a literal changes the key for
	 * every user of that constant.
	 */
	String RECEIVE_PROTOCOL="recProtocol"; //$NON-NLS-1$

	String INPUT_MESSAGE_TYPE_PROPERTY="inputMessageType"; //$NON-NLS-1$
	
	String OUTPUT_MESSAGE_TYPE_PROPERTY="outputMessageType"; //$NON-NLS-1$
	
	String INPUT_VARIABLE_PROPERTY="inputVariable"; //$NON-NLS-1$
	
	String OUTPUT_VARIABLE_PROPERTY="outputVariable"; //$NON-NLS-1$

	String INPUT_DATA_ITEMS_PROPERTY="inputDataItems"; //$NON-NLS-1$
	
	String OUTPUT_DATA_ITEMS_PROPERTY="outputDataItems"; //$NON-NLS-1$

	String PARTICIPANTS_PROPERTY="participants"; //$NON-NLS-1$

	String IS_START_STEP_PROPERTY = "isStartStep"; //$NON-NLS-1$

	String LABEL_PROPERTY = "label"; //$NON-NLS-1$
	
	String INVOKE_TYPE_PROPERTY ="invokeType"; //$NON-NLS-1$
	
	String EVENT_FLAVOR_PROPERTY ="eventFlavor"; //$NON-NLS-1$

	String RULE_TYPE_PROPERTY ="ruleType"; //$NON-NLS-1$

	String INVOKE_ID_PROPERTY ="invokeId"; //$NON-NLS-1$
	
	String INVOKE_NAME_PROPERTY ="invokeName"; //$NON-NLS-1$
	
	String INVOKE_CONTAINER_PROPERTY ="invokeContainer"; //$NON-NLS-1$
	
	String INVOKE_LOCATION_PROPERTY ="invokeLocation"; //$NON-NLS-1$
	
	String MODEL_NAME_PROPERTY ="modelName"; //$NON-NLS-1$
	
	String MODEL_ID_PROPERTY ="modelID"; //$NON-NLS-1$
	
	String MODEL_VERSION_PROPERTY = "modelVersion"; //$NON-NLS-1$
	
	String MODEL_CREATOR_PROPERTY = "modelCreator"; //$NON-NLS-1$
	
	String ERROR_HANDLER_STEP_PROPERTY ="errorHandler"; //$NON-NLS-1$
	
	String CANCEL_HANDLER_STEP_PROPERTY ="cancelHandler"; //$NON-NLS-1$

	String TIMEOUT_HANDLER_STEP_PROPERTY ="timeoutHandler"; //$NON-NLS-1$

	String LOGICAL_SERVER_PROPERTY ="logicalServer"; //$NON-NLS-1$

	String ISEXTERNAL_PROPERTY = "isExternal"; //$NON-NLS-1$
	
	String ORIENTATION_PROPERTY = "orientation"; //$NON-NLS-1$
	
	String COLOR_PROPERTY ="color"; //$NON-NLS-1$
	
	String ACTOR_PROPERTY ="actor"; //$NON-NLS-1$
	
	/**
	 * Constant names and their values do not always match: ISSVC_PATH_PROPERTY holds servicePath,
	 * ISSVC_ID_PROPERTY holds serviceId, and further down IS_STEP_LOCK_REQUIRED_PROPERTY holds
	 * stepLock, so search by the literal as well as by the name.
	 */
	String ISSVC_PATH_PROPERTY ="servicePath"; //$NON-NLS-1$
	
	String ISSVC_ID_PROPERTY ="serviceId"; //$NON-NLS-1$
	
	String CORRELATION_SVC_ID_PROPERTY ="correlationServiceId"; //$NON-NLS-1$
	
	String RULE_REPOSITORY_PROPERTY ="ruleRepository"; //$NON-NLS-1$
	
	String RULE_PROJECT_PROPERTY ="ruleProject"; //$NON-NLS-1$

	String RULE_PROJECTNAME_PROPERTY ="ruleProjectName"; //$NON-NLS-1$
	
	String RULE_ID_PROPERTY ="ruleId"; //$NON-NLS-1$
	
	String RULE_SETNAME_PROPERTY ="ruleSetName"; //$NON-NLS-1$
	
	String TASK_ID_PROPERTY ="taskId"; //$NON-NLS-1$
	
	String TASK_NAME_PROPERTY ="taskName"; //$NON-NLS-1$

	String TASK_ROUTING_SET ="routingSet"; //$NON-NLS-1$
	
	String TASK_CASE_PROPERTY ="taskCase"; //$NON-NLS-1$
	
	String PROCESS_ID_PROPERTY ="processId"; //$NON-NLS-1$
	
	String STEP_ID_PROPERTY ="stepId"; //$NON-NLS-1$
	
	String PROCESS_NAME_PROPERTY ="processName"; //$NON-NLS-1$

	String PACKAGE_NAME_PROPERTY ="packageName"; //$NON-NLS-1$
	
	String FOCAL_ROLE_PROPERTY ="focalRole"; //$NON-NLS-1$
	
	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$

	String ASSOCIATED_RECEIVE_PROPERTY = "associatedReceiveStep"; //$NON-NLS-1$

	String OPTIMIZE_LOCALLY_PROPERTY = "optimizeLocally"; //$NON-NLS-1$

	String EXPRESS_PIPELINE_PROPERTY = "expressPipeline"; //$NON-NLS-1$

	String LOCAL_CORRELATION_PROPERTY = "localCorrelation"; //$NON-NLS-1$

	String VOLATILE_TRANSITIONS_PROPERTY = "volatileTransitions"; //$NON-NLS-1$

	String GENERATE_EDA_EVENTS_PROPERTY = "isGenerateEDAAssets" ; //$NON-NLS-1$

	String VOLATILE_TRACKING_PROPERTY = "volatileTracking"; //$NON-NLS-1$

	String MINIMUM_LOGGING_LEVEL_PROPERTY = "minimumLoggingLevel"; //$NON-NLS-1$
	
	/**
	 * Keys whose constant name ends in EXTPROPERTY, starting here and again further down, form a
	 * set apart from the PROPERTY keys; retries and retryInterval have no PROPERTY-suffixed
	 * counterpart.
	 */
	String WRAPPER_RETRIES_EXTPROPERTY="retries"; //$NON-NLS-1$

	String WRAPPER_RETRY_INTERVAL_EXTPROPERTY="retryInterval"; //$NON-NLS-1$

	String REFPROCESS_INPUT_EXTPROPERTY="refProcessInput";  //$NON-NLS-1$

	String REFPROCESS_OUTPUT_EXTPROPERTY="refProcessOutput"; //$NON-NLS-1$

	String RULE_PROJECTFOLDER_EXTPROPERTY ="ruleProjectFolder"; //$NON-NLS-1$

	String IS_DYNAMIC_REFPROCESS_STEP_PROPERTY = "isDynamicReferenceProcessStep" ; //$NON-NLS-1$

	String IS_COMPENSATING = "isCompensating" ; //$NON-NLS-1$

	String IS_START_STEP_SERVICE_REQUIRED_PROPERTY = "isStartStepServiceRequired" ; //$NON-NLS-1$

	String IS_STEP_LOCK_REQUIRED_PROPERTY = "stepLock"; //$NON-NLS-1$

	String CALLACTIVITY_NONEEVENTS_EXTPROPERTY = "noneStartEvents"; //$NON-NLS-1$

	String RSP_STARTMESSAGEEVENTS_EXTPROPERTY = "startMessageEvents"; //$NON-NLS-1$

	String CATCHING_EVENT_PROTOCOL="catchEventProtocol"; //$NON-NLS-1$

	String ARIS_MODEL_GUID="aris_model_guid"; //$NON-NLS-1$

	String ARIS_SERVER_LINK="aris_link"; //$NON-NLS-1$

	String ARIS_PUBLISHER_LINK="publisher_link"; //$NON-NLS-1$

	String ARIS_CONNECT_LINK="aris_connect_link"; //$NON-NLS-1$
	
	String ENABLE_PROCESS_IN_TARGET_PROPERTY="enableProcessInTarget"; //$NON-NLS-1$
	
	String ENABLE_PROCESS_FOR_TRACKING_IN_TARGET_PROPERTY="enableProcessForTrackingInTarget"; //$NON-NLS-1$
	
	String STEPS_ENABLED_FOR_RESUBMIT_IN_TARGET="stepsEnabledForResubmitInTarget"; //$NON-NLS-1$

	/**
	 * The six maximum values describe one span in different units, and each step checks by
	 * multiplication: 1,300 weeks × 7 = 9,100 days, × 24 = 218,400 hours, × 60 = 13,104,000
	 * minutes, × 60 = 786,240,000 seconds, × 1000 = 786,240,000,000 milliseconds; changing one
	 * value without the others breaks that agreement.
	 */
	String MAX_DB_MILLISECOND_VALUE="786240000000"; //$NON-NLS-1$
	
	/**
	 * Each _W_COMMAS string repeats the digits of the plain value grouped in threes with commas,
	 * so the two strings of a pair must change together.
	 */
	String MAX_DB_MILLISECOND_VALUE_W_COMMAS="786,240,000,000"; //$NON-NLS-1$
	
	String MAX_DB_SECONDS_VALUE="786240000"; //$NON-NLS-1$
	
	String MAX_DB_SECONDS_VALUE_W_COMMAS="786,240,000"; //$NON-NLS-1$
	
	String MAX_DB_MINUTES_VALUE="13104000"; //$NON-NLS-1$
	
	String MAX_DB_MINUTES_VALUE_W_COMMAS="13,104,000"; //$NON-NLS-1$
	
	String MAX_DB_HOURS_VALUE="218400"; //$NON-NLS-1$
	
	String MAX_DB_HOURS_VALUE_W_COMMAS="218,400"; //$NON-NLS-1$
	
	String MAX_DB_DAYS_VALUE="9100"; //$NON-NLS-1$
	
	String MAX_DB_DAYS_VALUE_W_COMMAS="9,100"; //$NON-NLS-1$
	
	String MAX_DB_WEEKS_VALUE="1300"; //$NON-NLS-1$
	
	String MAX_DB_WEEKS_VALUE_W_COMMAS="1,300"; //$NON-NLS-1$
	
	/**
	 * Unit codes run from 0 for milliseconds to 5 for weeks in increasing unit size, the same
	 * order as the MAX_DB pairs above.
	 */
	int MILLISECOND=0;
	int SECOND = 1;
	int MINUTE = 2;
	int HOUR = 3;
	int DAY = 4;
	int WEEK = 5;
}
