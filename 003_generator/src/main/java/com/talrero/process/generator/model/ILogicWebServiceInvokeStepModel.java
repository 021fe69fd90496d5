/*
 * Declares the properties of a step that calls a web service operation: partner link type, port
 * type and operation name, plus input and output variables. Each variable is kept as both a
 * user-facing name and a qualified name, and its global-data flag is held as a string. Binding and
 * URI settings are int codes taken from the constants declared beside their accessors.
 */
package com.talrero.process.generator.model;

import javax.xml.namespace.QName;

public interface ILogicWebServiceInvokeStepModel extends
		ILogicProcessStepModel {
	String getPartnerLinkType();
	void setPartnerLinkType(String type);
	
	QName getPortType();
	void setPortType(QName portType);
	
	String getInputVariableUserName();
	void setInputVariableUserName(String varUserName);
	String getInputVariableQualName();
	void setInputVariableQualName(String varQualName);
	
	String getOutputVariableUserName();
	void setOutputVariableUserName(String varUserName);
	String getOutputVariableQualName();
	void setOutputVariableQualName(String varQualName);
	
	String getOperation();
	void setOperation(String operation);
	
	String getIsInputVariableAGlobalData();
	void setIsInputVariableAGlobalData(String isGlobal);
	
	String getIsOutputVariableAGlobalData();
	void setIsOutputVariableAGlobalData(String isGlobal);

	/**
	 * ENDPOINT, WSDLSTRING and WSDLURISTRING are the codes for setBindingType; the type is a plain
	 * int, so nothing here rejects other values.
	 */
	public final static int ENDPOINT = 1;
	public final static int WSDLSTRING = 2;
	public final static int WSDLURISTRING = 3;
	int getBindingType();
	void setBindingType(int bindingType);
	
	/**
	 * FABRICINTMEDURI and ENDPOINTURI are the codes for setURIType; they reuse 1 and 2, so a
	 * number alone does not show which setting it came from.
	 */
	public final static int FABRICINTMEDURI = 1;
	public final static int ENDPOINTURI = 2;
	int getURIType();
	void setURIType(int uriType);
	
	/**
	 * DYNAMIC, STATIC and DEPLOYMENT line up with the dynamic, static-address and deployment WSDL
	 * accessor groups below, and they overlap the binding codes 1 to 3.
	 */
	public final static int DYNAMIC = 1;
	public final static int STATIC = 2;
	public final static int DEPLOYMENT = 3;
	
	String getDynamicBindingVariableName();
	void setDynamicBindingVariableName(String var);

	String getDynamicBindingQuery();
	void setDynamicBindingQuery(String query);

	boolean isDynamicBindingVariableGlobal();
	void setDynamicBindingVariableGlobal(boolean global);

	int getDynamicBindingVariableType();
	void setDynamicBindingVariableType(int dynamicBindingVariableType);

	String getStaticBindingAddress();
	void setStaticBindingAddress(String staticBindingAddress);

	String getDeploymentWSDLFile();
	void setDeploymentWSDLFile(String varName);

	String getDeploymentWSDLUri();
	void setDeploymentWSDLUri(String uri);
}
