package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.IGenerationMessage;

import java.io.Serializable;

/**
 * Generation Message encapsulates a message from the generator.
 */
public class GenerationMessage implements IGenerationMessage,Serializable
{
    /**
     * Changing this value breaks deserializing instances that were stored earlier.
     */
    static final long serialVersionUID = 124L;
	// message types
	public static final String STATUS = "status";
	public static final String ERROR = "error";
	public static final String WARNING = "warning";
	
	private int _messageId;
	private String _stepId = "";
	private String _message = "";
	private String _messageType = "";
	private String _args = null;
	
	/**if error or warning, include id of step that created error, otherwise end.**/
    public GenerationMessage (int messageId, String stepId, String message, String messageType)
    {
    	// Passes null args, which is also the default when no args are supplied.
    	this(messageId, stepId, message, null, messageType);
    }
	
	/**if error or warning, include id of step that created error, otherwise end.**/
    public GenerationMessage (int messageId, String stepId, String message, String args, String messageType)
    {
    	// These assignments replace the "" defaults, so a null passed in stays null.
    	_messageId = messageId;
    	_stepId = stepId;
    	_message = message;
    	_messageType = messageType;
    	_stepId = stepId;
    	_args = args;
    }

	@Override
	public String getMessage() {
		return _message;
	}

	@Override
	public String getMessageType() {
		return _messageType;
	}

	@Override
	public String getStepId() {
		return _stepId;
	}

	@Override
	public int getMessageId() {
		return _messageId;
	}

	@Override
	public String getMessageArgs() {
		return _args;
	}
	
	@Override
	public String toString ()
	{
		// Returns only the text, not the type or step id, so log output made from this loses
		// those.
		return _message;
	}
}
