/*
 * Holds a correlation service name and field name, with a flag for whether correlation is used.
 */
package com.talrero.process.model;

public interface ICorrelationProvider {
	String getCorrelationServiceName();
	void setCorrelationServiceName(String serviceName);
	
	String getCorrelationFieldName();
	void setCorrelationFieldName(String fieldName);
	
	boolean useCorrelation();
	void setUseCorrelation(boolean newValue);
}
