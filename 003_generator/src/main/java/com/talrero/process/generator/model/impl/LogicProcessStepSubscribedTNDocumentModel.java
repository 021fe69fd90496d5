/*
 * Extends a subscribed document with sender and receiver roles, attribute names, and sender and
 * receiver field lists, all stored exactly as given.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepSubscribedTNDocumentModel;

public class LogicProcessStepSubscribedTNDocumentModel extends
		LogicProcessStepSubscribedDocumentModel implements
		ILogicProcessStepSubscribedTNDocumentModel
{
	private String _senderRole;

	private String _receiverRole;

	/**
	 * The three arrays are kept by reference: setters store the caller's array and getters return
	 * that same array, so edits on either side show in both. All are null until set.
	 */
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
}
