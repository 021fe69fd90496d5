/*
 * Wraps an ILogicalDataItem with field metadata (type, path, dimension, alias, record reference
 * and document type), along with a logged flag, an INPUT or OUTPUT mode and an untyped parent.
 */
package com.talrero.process.model;

import javax.xml.namespace.QName;

public interface IDataItemWrapper {

	QName getQName();

	ILogicalDataItem getDataItem();

	void setDataItem(ILogicalDataItem dataItem);

	QName getFieldType();

	void setFieldType(QName fieldType);

	String getAlias();

	void setAlias(String newAlias);

	boolean isLogged();

	void setLogged(boolean newValue);

	IDataItemWrapper.Mode getMode();

	public void setMode(IDataItemWrapper.Mode mode);

	/**
	 * The parent is an Object, so this interface puts no limit on the owner's type.
	 */
	Object getParent();

	void setParent(Object parent);

	String getFieldName();

	String getFieldPath();

	void setFieldPath(String fieldPath);

	/**
	 * The dimension is a short, so callers working with int must cast.
	 */
	short getFieldDimension();

	void setFieldDimension(short dimension);

	String getRecordRefQualifiedName();

	void setRecordRefQualifiedName(String recordRef);

	void setDocType(QName docType);

	QName getDocType();

	public enum Mode
	{
		INPUT,
		OUTPUT;
	}
}
