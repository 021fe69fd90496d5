/*
 * Describes a TN document on top of the shared document model: sender and receiver roles,
 * attribute and field arrays, and a dimension string. The arrays are stored and returned by
 * reference, not copied. writeObject prints the bean as XML through XMLEncoder.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;

import java.beans.XMLEncoder;

public class LogicProcessStepTNDocumentModel extends
		LogicProcessStepDocumentModel implements ILogicProcessStepTNDocumentModel
{
	private String _dimension;
	private String _senderRole;

	private String _receiverRole;

	private String[] _attributes;

	private String[] _senderFields;

	private String[] _receiverFields;

	@Override
	public String getSenderRole()
	{
		return _senderRole;
	}

	@Override
	public void setSenderRole(String senderRole)
	{
		_senderRole = senderRole;
	}

	@Override
	public String getReceiverRole()
	{
		return _receiverRole;
	}

	@Override
	public void setReceiverRole(String receiverRole)
	{
		_receiverRole = receiverRole;
	}

	@Override
	public String[] getAttributes()
	{
		return _attributes;
	}

	@Override
	public void setAttributes(String[] attributes)
	{
		_attributes = attributes;
	}

	@Override
	public String[] getSenderFields()
	{
		return _senderFields;
	}

	@Override
	public void setSenderFields(String[] senderFields)
	{
		_senderFields = senderFields;
	}

	@Override
	public String[] getReceiverFields()
	{
		return _receiverFields;
	}

	@Override
	public void setReceiverFields(String[] receiverFields)
	{
		_receiverFields = receiverFields;
	}

	// No-op; the dimension is set through setDocumentDimension.
	public void setDimension(String dimensionString)
	{
	}

	@Override
	public String getDocumentDimension()
	{
		// Null until setDocumentDimension stores a value.
		return _dimension;
	}

	@Override
	public void setDocumentDimension(String dimension)
	{
		_dimension = dimension;
	}

	@Override
	public void writeObject()
	{

		XMLEncoder encoder = null;
		// XMLEncoder reads the bean through its public getter and setter pairs and writes each
		// property whose value differs from a freshly constructed instance as XML to standard
		// output; flush sends the XML out before the method returns.
		encoder = new XMLEncoder(System.out);
		encoder.writeObject(this);
		encoder.flush();
	}
}
