/*
 * Collects the string literals the generator uses as BPEL4WS and WSDL element and attribute names,
 * namespace prefix declarations with their URI values, file extensions, copy service names and
 * assorted defaults. Every member is a public static final String set from a literal, so each is a
 * compile-time constant that Java copies into the classes that read it; a changed value reaches
 * those classes only once they are recompiled as well. Several constants hold the same text, so
 * code comparing strings cannot tell which constant produced a value.
 */
package com.talrero.process.generator.util;

/**
 * Declares formal definitions for BPEL4WS constructs.
 */

public class BPEL4WSConstants {
	// Tag/Attribute names
	public static final String PROCESS_NAME = "process";

	/**
	 * Plural container tag; PARTNER_LINK differs only by the final s, and the same plural and
	 * singular split recurs for VARIABLES, LINKS, PUBLICATIONS, SUBSCRIPTIONS and the pipeline
	 * input and output names, so matching must compare whole strings.
	 */
	public static final String PARTNER_LINKS = "partnerLinks";

	public static final String PARTNER_LINK = "partnerLink";

	public static final String PARTNER_LINK_TYPE = "partnerLinkType";

	public static final String SEQUENCE_STEP = "sequence";

	public static final String RECEIVE_STEP = "receive";

	public static final String NAME = "name";

	public static final String PARTNER_ROLE = "partnerRole";

	public static final String MY_ROLE = "myRole";

	public static final String PORT_TYPE = "portType";

	public static final String VARIABLES = "variables";

	/**
	 * Starts with a capital letter, unlike the camel-case names around it; XML names are
	 * case-sensitive, so the text must be kept exactly as written.
	 */
	public static final String GLOBAL_DATA = "GlobalData";

	public static final String VARIABLE = "variable";

	public static final String CREATE_INSTANCE = "createInstance";

	public static final String TARGET_NAMESPACE = "targetNamespace";

	/**
	 * Same text as TARGET_NAMESPACE; the two remain interchangeable only while their values stay
	 * identical.
	 */
	public static final String TARGET_NAMESPACE_TAG = "targetNamespace";

	public static final String SUPPRESS_JOIN_FAILURE = "suppressJoinFailure";

	// Namespace definitions
	public static final String XML_NAMESPACE = "xmlns";

	/**
	 * The XML Schema URI bound to the bare xmlns attribute; XSD_NAMESPACE_VALUE further down holds
	 * a different schema URI for the xsd prefix, and the two strings are not equal.
	 */
	public static final String XML_NAMESPACE_VALUE = "http://www.w3.org/2001/XMLSchema";

	// Scope Step
	public static final String SCOPE_STEP = "scope";

	// Flow Step
	public static final String FLOW_STEP = "flow";

	public static final String INVOKE_STEP = "invoke";

	public static final String INPUT_VARIABLE = "inputVariable";

	public static final String OUTPUT_VARIABLE = "outputVariable";

	// Assign step
	public static final String ASSIGN_STEP = "assign";

	public static final String COPY_STEP = "copy";

	/**
	 * A BPEL4WS copy holds one from child and one to child; the From and To suffixed names further
	 * down follow the same two ends.
	 */
	public static final String COPY_FROM_STEP = "from";

	public static final String COPY_TO_STEP = "to";

	public static final String PART = "part";

	public static final String QUERY = "query";

	// Switch/Case step
	public static final String SWITCH_STEP = "switch";

	public static final String CASE_STEP = "case";

	public static final String OTHERWISE_STEP = "otherwise";
	
	//Pick Step
	public static final String  PICK_STEP = "pick";
	
	public static final String  ON_MESSAGE_STEP = "onMessage";
	
	/**
	 * Together with ON_MESSAGE_STEP, one of the two branch kinds a BPEL4WS pick can hold: a
	 * message arrival or a timer.
	 */
	public static final String ON_ALARM_STEP = "onAlarm";

	/**
	 * Same text as PROCESS_NAME, and MESSAGE_PART below repeats PART, so matching a tag by its
	 * value cannot tell either pair apart.
	 */
	public static final String PROCESS = "process";

	public static final String MESSAGE_PART = "part";

	public static final String MESSAGE_TYPE = "messageType";

	public static final String REPLY_STEP = "reply";

	public static final String LINK = "link";

	public static final String LINKS = "links";

	public static final String SOURCE = "source";

	public static final String TARGET = "target";

	/**
	 * Carries the wsdl prefix that WSDL_NAMESPACE declares, whereas TYPES, SCHEMA and MESSAGE hold
	 * bare local names without a prefix.
	 */
	public static final String DEFINITIONS = "wsdl:definitions";

	public static final String TYPES = "types";

	public static final String SCHEMA = "schema";

	public static final String MESSAGE = "message";

	public static final String PARAMETERS = "parameters";

	public static final String TERMINATE_STEP = "terminate";
	
	public static final String EMPTY_STEP = "empty";
	
	public static final String LINK_NAME = "linkName";
	
	public static final String PUBLICATION = "publication";
	
	public static final String SUBSCRIPTION = "subscription";
	
	//Name spaces

	public static final String WEBM_NAMESPACE = "xmlns:webM";
	
	/**
	 * Namespace URIs are compared as exact strings, so the trailing slash is part of this
	 * identifier and must be kept.
	 */
	public static final String WEBM_NAMESPACE_VALUE = "http://www.webMethods.com/noNamespace/";

	public static final String SOAP_NAMESPACE = "xmlns:soap";
	
	/**
	 * Each xmlns:prefix constant is followed by its URI value; the prefix after the colon must
	 * match the one in qualified names such as SOAP_BINDING and SOAP_BODY, so renaming one means
	 * renaming the other.
	 */
	public static final String SOAP_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/wsdl/soap/";

	public static final String MIME_NAMESPACE = "xmlns:mime";

	public static final String MIME_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/wsdl/mime/";

	public static final String WSDL_NAMESPACE = "xmlns:wsdl";

	public static final String WSDL_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/wsdl/";

	public static final String HTTP_NAMESPACE = "xmlns:http";

	public static final String HTTP_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/wsdl/http/";

	/**
	 * This prefix and the wsdns1 one after it have no matching value constant in this class.
	 */
	public static final String TNS_NAMESPACE = "xmlns:tns";

	public static final String WSDLNS1_NAMESPACE = "xmlns:wsdns1";
	
	public static final String SOAP_ENC_NAMESPACE = "xmlns:SOAP_ENC"; 
	
	/**
	 * Used with the SOAP_ENC prefix declared above; SOAP_ENCODING_NAMESPACE_VALUE further down has
	 * the same address without the trailing slash, and the two strings are not equal.
	 */
	public static final String SOAP_ENC_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/soap/encoding/";
	
	public static final String IMPORT = "import";
	
	public static final String NAMESPACE = "namespace";
	
	public static final String COMPLEX_CONTENT = "complexContent";
	
	public static final String RESTRICTIONS = "restriction";
	
	public static final String ATTRIBUTE = "attribute";
	
	/**
	 * Same text as BASE below; both name the base attribute of a schema restriction or extension.
	 */
	public static final String COMPLEX_CONTENT_BASE = "base";
	
	public static final String SOAP_ENC_ARRAY = "SOAP_ENC:arrayType";
	
	public static final String WSDL_ARRAY_TYPE = "wsdl:arrayType";
	
	public static final String REFERENCE_TYPE = "ref";
	
	public static final String BASE = "base";
	
	/**
	 * Despite the _STEP suffix, choice and all are XML Schema content-model tags rather than
	 * process activities.
	 */
	public static final String CHOICE_STEP = "choice";

	public static final String ALL_STEP = "all";
	
	// File extensions
	public static final String BPEL4WS_EXTENSION = "bpel";
	
	/**
	 * Extensions are held without a leading dot, so the dot has to be added when a file name is
	 * built.
	 */
	public static final String WEBMETHODS_BPEL4WS_EXTENSION = "webmbpel";

	public static final String WSDL_EXTENSION = "wsdl";
	
	//WebMethods extension of BPEL
	public static final String WEBMETHODS_STEP = "webMethodsActivity";
	
	public static final String SUBSCRIPTIONS = "subscriptions";
	
	public static final String PUBLICATIONS = "publications";

	public static final String DOCUMENT_USER_NAME = "documentUserName";

	public static final String DOCUMENT_QUALIFIED_NAME = "documentQualifiedName";

	public static final String PIPELINE_INPUT = "pipelineInput";
	
	public static final String PIPELINE_INPUTS = "pipelineInputs";
	
	public static final String PIPELINE_OUTPUT = "pipelineOutput";
	
	public static final String PIPELINE_OUTPUTS = "pipelineOutputs";
	
	// BPEL4WS extensions
	public static final String PARTNER_LINK_TYPE_NAMESPACE = "xmlns:plnk";
	
	/**
	 * URI bound to the plnk prefix declared just above.
	 */
	public static final String PARTNER_LINK_TYPE_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/ws/2003/05/partner-link/";
	
	// WSDL Elements

	public static final String WSDL_BINDING = "wsdl:binding";

	/**
	 * The soap:binding element carries STYLE and TRANSPORT attributes; RPC is one style value and
	 * SOAP_HTTP_NAMESPACE_VALUE is one transport value.
	 */
	public static final String SOAP_BINDING = "soap:binding";

	public static final String WSDL_OPERATION = "wsdl:operation";
	
	public static final String SOAP_OPERATION = "soap:operation";
	
	public static final String STYLE = "style";
	
	public static final String TRANSPORT = "transport";

	public static final String RPC = "rpc";
	
	public static final String SOAP_ACTION = "soapAction";
	
	public static final String WSDL_INPUT = "wsdl:input";
	
	public static final String WSDL_OUTPUT = "wsdl:output";
	
	public static final String SOAP_BODY = "soap:body";
	
	/**
	 * Value for the USE attribute of soap:body; with use set to encoded, soap:body also takes an
	 * ENCODING_STYLE attribute.
	 */
	public static final String ENCODED = "encoded";
	
	public static final String ENCODING_STYLE = "encodingStyle";
	
	public static final String USE = "use";
	
	public static final String SOAP_ADDRESS = "soap:address";
	
	public static final String BINDING = "binding";
	
	public static final String LOCATION = "location";
	
	public static final String WSDL_PORT = "wsdl:port";
	
	public static final String SOAP_HTTP_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/soap/http";
	
	public static final String SOAP_ENCODING_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/soap/encoding";
	
	//bpel4ws elements
	
	public static final String TRANSITION_CONDITION = "transitionCondition";
	
	public static final String JOIN_CONDITION = "joinCondition";
	
	public static final String CATCH = "catch";
	
	public static final String CATCH_ALL = "catchAll";
	
	public static final String END_POINT_REFERENCE = "endPointReference";
	
	public static final String PROPERTY = "property";
	
	public static final String EXPRESSION = "expression";
	
	public static final String LITERAL = "literal";
	
	//Bpel4WS Properties
	
	public static final String BPEL4WS_PROPERTY = "bpws:property";
	
	/**
	 * BPEL4WS_PROPERTY_NAME and BPEL4WS_PROPERTY_ALIAS_NAME further down repeat these two values
	 * exactly.
	 */
	public static final String BPEL4WS_PROPERTY_ALIAS = "bpws:propertyAlias";
	
	//wM copy services
	
	public static final String VARIABLE_TO_VARIABLE_COPY_SERVICE = "pub.prt.assign:variableToVariable";
	
	/**
	 * Each copy service name is a dotted prefix, a colon, then a source-to-target name; a copy
	 * from a property into a variable, for example, matches PROPERTY_TO_VARIABLE_COPY_SERVICE.
	 */
	public static final String VARIABLE_TO_PROPERTY_COPY_SERVICE = "pub.prt.assign:variableToProperty";
	
	public static final String VARIABLE_TO_PARTNER_COPY_SERVICE = "pub.prt.assign:variableToPartner";
	
	public static final String PROPERTY_TO_VARIABLE_COPY_SERVICE = "pub.prt.assign:propertyToVariable";
	
	public static final String PROPERTY_TO_PARTNER_COPY_SERVICE = "pub.prt.assign:propertyToPartner";
	
	public static final String PROPERTY_TO_PROPERTY_COPY_SERVICE = "pub.prt.assign:propertyToProperty";
	
	public static final String PARTNER_TO_VARIABLE_COPY_SERVICE = "pub.prt.assign:partnerToVariable";
	
	public static final String PARTNER_TO_PROPERTY_COPY_SERVICE = "pub.prt.assign:partnerToProperty";
	
	public static final String PARTNER_TO_PARTNER_COPY_SERVICE = "pub.prt.assign:partnerToPartner";
	
    /**
     * Expression is shortened to exp in these names, as it is in EXPRESSION_FROM and
     * EXPRESSION_TO.
     */
    public static final String EXPRESSION_TO_VARIABLE_COPY_SERVICE = "pub.prt.assign:expToVariable";
	
	public static final String EXPRESSION_TO_PARTNER_COPY_SERVICE = "pub.prt.assign:expToPartner";
	
	public static final String EXPRESSION_TO_PROPERTY_COPY_SERVICE = "pub.prt.assign:expToProperty";
	
	public static final String LITERAL_STRING_TO_VARIABLE_COPY_SERVICE = "pub.prt.assign:literalStringToVariable";
	
	public static final String LITERAL_TO_PARTNER_COPY_SERVICE = "pub.prt.assign:literalToPartner";
	
	public static final String LITERAL_STRING_TO_PROPERTY_COPY_SERVICE = "pub.prt.assign:literalStringToProperty";
	
	/**
	 * Literal copies come in string and object forms for variable and property targets, while the
	 * partner target has a single literal name.
	 */
	public static final String LITERAL_OBJECT_TO_VARIABLE_COPY_SERVICE = "pub.prt.assign:literalObjectToVariable";
	
	public static final String LITERAL_OBJECT_TO_PROPERTY_COPY_SERVICE = "pub.prt.assign:literalObjectToProperty";

	// Namespace declarations

	public static final String BPEL4WS_NAMESPACE = "xmlns:bpws";

	/**
	 * Bare prefix that matches the xmlns:bpws declaration above and the bpws: qualified names
	 * below.
	 */
	public static final String BPEL4WS = "bpws";

	public static final String BPEL4WS_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/ws/2003/03/business-process/";
	public static final String BPEL4WS_PROPERTY_NAME = "bpws:property";
	
	public static final String BPEL4WS_PROPERTY_ALIAS_NAME = "bpws:propertyAlias";
	
	public static final String PROPERTY_NAME = "propertyName";
	
	public static final String PROPERTY_ALIAS = "propertyAlias";
	
	/**
	 * Attribute names; XPATH_NAMESPACE further down is a URI of the kind these attributes take to
	 * name XPath as the language.
	 */
	public static final String QUERY_LANGUAGE = "queryLanguage";
	
	public static final String EXPRESSION_LANGUAGE = "expressionLanguage";
	
	/**
	 * The From and To names come in matching pairs, one for each end of a copy, and differ only by
	 * that suffix.
	 */
	public static final String VARIABLE_NAME_FROM = "variableNameFrom";
	
	public static final String PART_FROM = "partFrom";
	
	public static final String QUERY_FROM = "queryFrom";
	
	public static final String PROPERTY_FROM = "propertyFrom";
	
	public static final String PARTNER_FROM = "partnerFrom";
	
	public static final String EXPRESSION_FROM = "expFrom";
	
	public static final String VARIABLE_NAME_TO = "variableNameTo";
	
	public static final String PART_TO = "partTo";
	
	public static final String QUERY_TO = "queryTo";
	
	public static final String PROPERTY_TO = "propertyTo";
	
	public static final String PARTNER_TO = "partnerTo";
	
	public static final String EXPRESSION_TO = "expTo";
	
	public static final String VALUE = "value";
	
	/**
	 * Together with ERROR_TRANSITION and ELSE_TRANSITION, short lowercase words that are compared
	 * as exact text.
	 */
	public static final String NORMAL_TRANSITION = "normal";
	
	public static final String ERROR_TRANSITION = "error";
	
	public static final String FAULT_HANDLERS = "faultHandlers";
	
	public static final String ROLE_FROM = "roleFrom";
	
	public static final String ROLE = "role";
	
	//Defaults
	public static final String WEBSERVICE_REQUEST_DOC = "Webservice_Request";
	
	/**
	 * Qualified-name form of WEBSERVICE_REQUEST_DOC, with a colon between the dotted prefix and
	 * the local name; the reply pair below follows the same pattern.
	 */
	public static final String WEBSERVICE_REQUEST_DOC_QUAL_NAME = "wm.prt.webservices:WebserviceRequest";
	
	/**
	 * Contains a space, so it is a label and cannot be used as an XML element or attribute name;
	 * DESIGN_SERVER and MODELER contain spaces as well.
	 */
	public static final String RECORD_REFERENCE = "Record Reference";
	
	public static final String WEBSERVICE_REPLY_DOC = "Webservice_Reply";
	
	public static final String WEBSERVICE_REPLY_DOC_QUAL_NAME = "wm.prt.webservices:WebserviceReply";
	
	//Condition 
	 public static final String CONDITION = "condition";
	 
	 public static final String DEFAULT_CONDITION = "defaultCondition";
	 
	 public static final String ELSE_TRANSITION = "else";
	 
	 //WebMethods expression evaluation functions
	 
	 public static final String WEBM_CONDITION_EXPRESSION_EVAL_FUNC = "webMConditionExpressionEvaluator(";
	 
	/**
	 * Both evaluator names end with an opening parenthesis, so a call is built by appending the
	 * arguments and a closing parenthesis: this prefix followed by a and b and then a closing
	 * parenthesis gives the function name with (a and b).
	 */
	public static final String WEBM_JOIN_EXPRESSION_EVAL_FUNC = "webMJoinExpressionEvaluator(";
	
	
    public static final String WHILE_STEP = "while";    
    
    /**
     * Ends with a slash so that a schema file name can be appended directly.
     */
    public static final String BPEL4WS_SCHEMA_FILE_PATH = "etc/";
    
    public static final String WAIT_STEP = "wait";  
    
    public static final String ASSIGN_INPUT_INTERFACE = "Assign.inputs";
    
    public static final String PROCESS_DATA_QUAL_NAME = "pub.prt:ProcessData";
	
	public static final String PROCESS_DATA = "ProcessData";
	
	public static final String LOCK_GLOBAL_DATA_SERVICE = "pub.prt.globalData:lockGlobalData";
   
	//Functions
	public static final String XPATH= "xpath";
	
	//Namespace values 
	public static final String XPATH_NAMESPACE= "http://www.w3.org/TR/1999/REC-xpath-19991116";
	
	public static final String XSD_NAMESPACE = "xmlns:xsd";
	
	/**
	 * URI for the xsd prefix; it differs from XML_NAMESPACE_VALUE, so a document that declares
	 * both binds two distinct schema URIs.
	 */
	public static final String XSD_NAMESPACE_VALUE = "http://www.w3.org/1999/XMLSchema";
	
	//WSA related Constants
	
	public static final String	WSA_NAMESPACE = "xmlns:wsa";
	
	public static final String WSA_NAMESPACE_VALUE = "http://schemas.xmlsoap.org/ws/2003/03/addressing";
	
	/**
	 * Kept whole as one literal; the two end-point paths share every segment except the final
	 * field name, so a change to the shared part belongs in both.
	 */
	public static final String END_POINT_REFERENCE_ADDRESS = "/value;4;0;wm.prt.webservices:EndPointReference/address;1;0";
	
	public static final String END_POINT_REFERENCE_PORT_TYPE = "/value;4;0;wm.prt.webservices:EndPointReference/portType;1;0";
	
	public static final String WSA_ENDPOINT_REFERENCE = "wsa:EndpointReference";
	
	/**
	 * Carries the wsa prefix declared by WSA_NAMESPACE, as do the neighbouring endpoint names.
	 */
	public static final String WSA_ADDRESS = "wsa:Address";
	
	public static final String WSA_SERVICE_NAME = "wsa:ServiceName";
	
	//Constants for Siebel specific additions
	public static final String SIEBEL_UANG_IMPORTS = "uang-bpws:imports";
		
	/**
	 * Uses the uang-bpws prefix, and SIEBEL_UANG_COMMON_VERSION uses uang-common; neither prefix
	 * has an xmlns constant in this class.
	 */
	public static final String SIEBEL_UANG_IMPORT = "uang-bpws:import";
	
	public static final String SIEBEL_UANG_COMMON_VERSION = "uang-common:version";
	
	public static final String EXTENSION = "extension";
	
	public static final String SCHEMA_LOCATION = "schemaLocation";
	
	public static final String SIMPLE_TYPE = "simpleType";
	
	public static final String MESSAGE_TYPES = "MessageTypes";
	
	public static final String SIEBEL_IBPS = "SiebelBIAs"; 
	
	/**
	 * A parser property identifier rather than a namespace, so it goes into a parser setting, not
	 * into document markup.
	 */
	public static final String EXTERNAL_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-schemaLocation";
	
	public static final String DESIGN_SERVER = "Design Server";
	
	public static final String MODELER = "Modeler";
	
	//Encoding
	public static final String FILE_CHARACTER_ENCODING = "UTF8";
	
	public static final String DEFAULT_PACKAGE_NAME = "BPELPackage";
	
}
