/*
 * Describes one part of a task signature: its name, qualified name and type, a Java flag, a
 * case-field flag and a document dimension. Each value is set and read through plain accessors.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;

public class LogicTaskSignaturePartModel implements ILogicTaskSignaturePartModel
{
	String name;
	String type;
	String qName;
	boolean isJava;
	/**
	 * The case-field flag starts false. The Java flag and the dimension take the Java defaults of
	 * false and 0 until their setters run.
	 */
	boolean isCaseField =false;
    int _documentDimension ; 
	
	public String getName()
	{
		return name;
	}

	public void setName(String sigName)
	{
		name = sigName;
	}

	public String getQualifiedName()
	{
		return qName;
	}

	public void setQualifiedName(String qname)
	{
		qName = qname;
	}

	public void setType(String sigType)
	{
		type = sigType;
	}

	public String getType()
	{
		return type;
	}

	public boolean isJava()
	{
		return isJava;
	}

	public void setJava(boolean isJavaValue)
	{
		isJava = isJavaValue;
	}

	public int getDocumentDimension()
	{
		return _documentDimension ;
	}

	
	public void setDocumentDimension(int documentDimension) 
	{
		_documentDimension = documentDimension;
		
	}

	public boolean isCaseField()
	{
		return isCaseField;
	}

	public void setIsCaseField(boolean b)
	{
		isCaseField = b;
	}



}
