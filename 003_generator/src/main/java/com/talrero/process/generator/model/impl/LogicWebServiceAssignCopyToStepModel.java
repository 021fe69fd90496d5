/*
 * Holds the copy-to strings of an assign step, with the same variable, part and query fields as
 * the copy-from model. Each is read and written through plain accessors.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicWebServiceAssignCopyToStepModel;

public class LogicWebServiceAssignCopyToStepModel implements ILogicWebServiceAssignCopyToStepModel
{
	String _variable;
	String _part;
	String _query;
	
	public String getVariable()
	{
		return _variable;
	}
	public void setVariable(String variable)
	{
		_variable = variable;
	}

	public String getPart()
	{
		return _part;
	}
	public void setPart(String part)
	{
		_part = part;
	}
	
	public String getQuery()
	{
		return _query;
	}
	public void setQuery(String query)
	{
		_query = query;
	}
}
