/*
 * Holds the settings for invoking a web service from a step, on top of the partner link type, port
 * type and operation of the web service base model. It records the qualified and user names of the
 * input and output variables, their global-data markers as strings, and a binding type and URI
 * type with numeric defaults. It also holds the dynamic binding options, a static binding address,
 * and the deployment WSDL file and URI. Every member is a plain field accessor with no checks
 * across fields.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWebServiceInvokeStepModel;

public class LogicWebServiceInvokeStepModel extends LogicWebServiceProcessStepModel  implements ILogicWebServiceInvokeStepModel
{
	String _inputVariableQualName;
	String _inputVariableUserName;
	String _outputVariableQualName;
	String _outputVariableUserName;
	/**
	 * Kept as strings rather than booleans, so whatever text the caller sets is returned
	 * unchanged; null until set.
	 */
	private String _isInputVariableAGlobalData;
	private String _isOutputVariableAGlobalData;
    
	// Binding type values
	public int _bindingType = 3;

	// URI type values
	public int _uriType = 2;

	// URI dynamic options
	public String _varName = null;
	/**
	 * The dynamic binding query and variable name are public fields, so code outside the accessors
	 * can change them directly; both start null.
	 */
	public String _query = null;
	public boolean _isGlobalVariable = false;
	/**
	 * Has no initializer, so the dynamic binding variable type reads as 0 until
	 * setDynamicBindingVariableType runs.
	 */
	public int _varType;

	// URI Static options
	public String _address = null;
	
	// Deployment Information
	private String _wsdlFile = null;
	/**
	 * The WSDL file and URI are both null until their setters run and do not depend on the static
	 * binding address.
	 */
	private String _wsdlUri = null;
	
	
	/**
	 * Returns 3 unless setBindingType, or a direct write to the public field, has changed it.
	 */
	public int getBindingType()
	{
		return _bindingType;
	}
	public void setBindingType(int type) 
	{
		_bindingType = type;
	}
	
	/**
	 * Starts at 2 and changes the same way the binding type does.
	 */
	public int getURIType()
	{
		return _uriType;
	}
	public void setURIType(int type) 
	{
		_uriType = type;
	}

	public String getDynamicBindingVariableName()
	{
		return _varName;
	}
	public void setDynamicBindingVariableName (String name)
	{
		_varName = name;
	}
	
	public String getDynamicBindingQuery()
	{
		return _query;
	}
	public void setDynamicBindingQuery (String query) 
	{
		_query = query;
	}
	
	/**
	 * False by default, since the public field is initialised to false.
	 */
	public boolean isDynamicBindingVariableGlobal()
	{
		return _isGlobalVariable;
	}
	public void setDynamicBindingVariableGlobal (boolean isGlobal)
	{
		_isGlobalVariable = isGlobal;
	}
	
	public int getDynamicBindingVariableType()
	{
		return _varType;
	}
	public void setDynamicBindingVariableType (int type) 
	{
		_varType = type;
	}
	
	public String getStaticBindingAddress()
	{
		return _address;
	}
	public void setStaticBindingAddress (String address) 
	{
		_address = address;
	}

	public String getDeploymentWSDLFile()
	{
		return _wsdlFile;
	}
	public void setDeploymentWSDLFile (String wsdlFile) 
	{
		_wsdlFile = wsdlFile;
	}

	public String getDeploymentWSDLUri()
	{
		return _wsdlUri;
	}
	public void setDeploymentWSDLUri (String wsdlUri) 
	{
		_wsdlUri = wsdlUri;
	}
	
	public String getInputVariableQualName()
	{
		return _inputVariableQualName;
	}
	public void setInputVariableQualName(String inputVariableQualName)
	{
		_inputVariableQualName = inputVariableQualName;
	}
	
	public String getInputVariableUserName()
	{
		return _inputVariableUserName;
	}
	public void setInputVariableUserName(String inputUserVariable)
	{
		_inputVariableUserName = inputUserVariable;
	}
	
	public String getOutputVariableQualName()
	{
		return _outputVariableQualName;
	}
	
	public void setOutputVariableQualName(String outputVariable) 
	{
		_outputVariableQualName = outputVariable;
	}

	public String getOutputVariableUserName()
	{
		return _outputVariableUserName;
	}
	public void setOutputVariableUserName(String outputVariableUserName) 
	{
		_outputVariableUserName = outputVariableUserName;
	}
	public String getIsInputVariableAGlobalData()
	{
		return _isInputVariableAGlobalData;
	}
	public void setIsInputVariableAGlobalData(String isGlobalData) 
	{
		_isInputVariableAGlobalData = isGlobalData;
		
	}
	public String getIsOutputVariableAGlobalData()
	{
		return _isOutputVariableAGlobalData;
	}
	public void setIsOutputVariableAGlobalData(String isGlobalData) 
	{
		_isOutputVariableAGlobalData = isGlobalData;
		
	}
}
