/*
 * Holds the input and output logged-field groups. There is no slot for GLOBAL fields, and the
 * setters do not set the groups' rootNode link.
 */
package com.talrero.process.properties.util;

public class LoggedFieldsRootNode{
	private LoggedFields inputFields;
	private LoggedFields outputFields;
	
	public LoggedFields getInputFields() {
		return inputFields;
	}

	public void setInputFields(LoggedFields inputFields) {
		this.inputFields = inputFields;
	}
	
	public LoggedFields getOutputFields() {
		return outputFields;
	}

	public void setOutputFields(LoggedFields outputFields) {
		this.outputFields = outputFields;
	}
	
}
