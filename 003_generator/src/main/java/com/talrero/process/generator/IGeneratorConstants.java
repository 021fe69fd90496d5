/*
 * Holds string constants shared by the code generator: message image keys with their image file
 * names, an icon folder, preference keys, validation messages, prefixes and suffixes for generated
 * service names, and connection property names. Every field is static, and most are final.
 */
package com.talrero.process.generator;

/**
 * 
 * Various constants used in Code Generator;
 * 
 * 
 */
public class IGeneratorConstants {

	public static final String ICON_PATH="icons/";
	/**
	 * Each key pairs by name with the image file constant below it; for example,
	 * IMG_MSG_WARNING_KEY pairs with IMG_MSG_WARNING.
	 */
	public static final String IMG_MSG_START_KEY="IMG_MSG_START_KEY";
	public static final String IMG_MSG_STATUS_KEY="IMG_MSG_STATUS_KEY";
	public static final String IMG_MSG_WARNING_KEY="IMG_MSG_WARNING_KEY";
	public static final String IMG_MSG_SUCCESS_KEY="IMG_MSG_SUCCESS_KEY";
	public static final String IMG_MSG_ERROR_KEY="IMG_MSG_ERROR_KEY";
	
	public static final String IMG_MSG_START="16.status.start.gif";
	public static final String IMG_MSG_STATUS="16.bullet.green.png";
	public static final String IMG_MSG_WARNING= "16.caution.png";
	public static final String IMG_MSG_SUCCESS="16.status.asterisk.gif";
	public static final String IMG_MSG_ERROR="16.status.error.gif";

	public static final String IMG_TOOL_CLEAR_CONSOLE="clear_co.gif";
	
//	 task editor related keys
	public static final String PREF_PROMPT_AUTO_DEPLOY_TASK = "promptAutoDeployTask";
	public static final String PREF_SHOW_STACKTRACE = "showStacktrace";
	public static final String PREF_STACKTRACE_LINE_LIMIT = "stacktraceLineLimit";
	
	public static final String MISSING_CHAIN_OPERATOR = "Missing chain operator";
	public static final String UNEXPECTED_CHAIN_OPERATOR = "Unexpected chain operator";
	public static final String MISSING_COMPARISON_VALUE = "Missing Comparison Value (RHS)";

	/**
	 * The task and rule map suffixes hold the same text, so a name such as Check gets
	 * Check_InputMapService either way.
	 */
	public static final String TASK_INPUTMAP_SUFFIX = "_InputMapService";
	public static final String TASK_OUTPUTMAP_SUFFIX = "_OutputMapService";
	public static final String TASK_QUEUETASK_SUFFIX = "_QueueTask";
	
	public static final String WMRULE_INPUTMAP_SUFFIX = "_InputMapService";
	public static final String WMRULE_OUTPUTMAP_SUFFIX = "_OutputMapService";
	
	public static final String REFPROC_WRAPPER_START_PREFIX = "PRESUB_";
	public static final String REFPROC_WRAPPER_END_PREFIX = "POSTSUB_";
	public static final String CALL_ACTIVITY_WRAPPER_START_PREFIX = "PRECALL_";
	public static final String CALL_ACTIVITY_WRAPPER_END_PREFIX = "POSTCALL_";
	public static final String CONTAINER_WRAPPER_START_SUFFIX = "_Start";
	public static final String CONTAINER_WRAPPER_END_SUFFIX = "_End";
	public static final String MAPPING_SUFFIX = "_MAP";	
	public static final String BROKER_NAME = "nwm_brokerName";
	public static final String BROKER_HOST = "nwm_brokerHost";
	public static final String CLIENT_GROUP_NAME = "nwm_clientGroup";
	public static final String TRANSACTIONAL_CONNECTION_ALIAS = "PE_TRANSCATIONAL_ALIAS";
	public static final String NONTRANSACTIONAL_CONNECTION_ALIAS = "PE_NONTRANSACTIONAL_ALIAS";
	public static final String ALIAS_NAME = "aliasName";
	public static final String JMS_CONNECTION_PROTOCOL ="associationType";
	public static final String JNDI_ALIAS_NAME = "jndi_jndiAliasName";
	public static final String JNDI_ALIAS_NAME1 = "jndiAliasName";
	public static final String JNDI_URL = "providerURL";
	public static final String JNDI_CONNECTION_FACTORY_NAME = "jndi_connectionFactoryLookupName";
	/**
	 * Holds null, so concatenating it into a string yields the text null, and calling a method on
	 * it throws NullPointerException.
	 */
	public static final String WM_BROKER_JMS_NAMING_PREFIX = null;
	public static final String TOPIC_NAME_DELIMITER ="::";
	
	/**
	 * Declared as Object, not String, although it holds the same text as JNDI_URL; using it where
	 * a String is expected needs a cast or toString.
	 */
	public static final Object PROVIDER_URL = "providerURL";
	
	public static final String IS_BROKER = "isBroker";
	public static final String IS_NIRVANA = "isNirvana";
	
	/**
	 * Not final, so any code can reassign this and the namespace below at run time, and the change
	 * is seen by every user of the class.
	 */
	public static String EDA_CONNECTION_ALIAS = "EventBus";
	
	public static String EDA_NAMESPACE = "http://namespaces.softwareag.com/EDA";
}
