/*
 * Holds one code-generator message (a numeric id, step id, optional step name, type, pattern text,
 * arguments and optional exception) and renders it as text on demand. The constructors only store
 * fields, wrapping a Throwable in a new Exception where one is given. All formatting happens in
 * toString, which getMessage also uses. Rendering adds a Warning or Error prefix, then the step or
 * transition id and the step name, then fills in the arguments with MessageFormat, and last adds
 * the exception text and stack frames.
 */
package com.talrero.process.generator;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

public class CodeGenMessage implements Serializable {

	public static final String START = "Start";
	public static final String STATUS = "Status";
	public static final String ERROR = "Error";
	public static final String WARNING = "Warning";
	public static final String SUCCESS = "Success";
	public static final String FAILURE = "Failure";
	/**
	 * Fixed version number checked on deserialization; changing it makes previously serialized
	 * messages unreadable.
	 */
	static final long serialVersionUID = 124L;

	private int _messageId = 0;
	private String _stepId = "";
	private String _stepName = "";
	private String _message = "";
	private String _messageType = "";
	/**
	 * Starts as an empty Vector so the single-argument constructors can add to it. Constructors
	 * taking a Vector replace it with the caller's object, which getMessageArgs returns as is.
	 */
	private Vector _args = new Vector();
	private Exception _exception = null;

	public CodeGenMessage(int messageId, String stepId, String message, String messageType) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;
		_args = new Vector();
	}

	public CodeGenMessage(int messageId, String stepId, String message, String arg, String messageType) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;

		// The added value fills placeholder {0} of the pattern when toString formats it.
		_args.add(arg);

	}

	public CodeGenMessage(int messageId, String stepId, String message, String messageType, Throwable t) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;
		// Because of the wrapping, toString prints the wrapper's localized message, which is t's
		// string form, and takes the stack frames from t through getCause.
		_exception = new Exception(t);
	}

	public CodeGenMessage(int messageId, String stepId, String message, String messageType, Exception ex) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;

		_exception = ex;
	}

	public CodeGenMessage(int messageId, String stepId, String message,
			Vector args, String messageType, Throwable t) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;
		_args = args;
		_exception = new Exception(t);
	}

	public CodeGenMessage(int messageId, String stepId, String message,
			Vector args, String messageType, Exception ex) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;
		_args = args;
		_exception = ex;
	}

	public CodeGenMessage(int messageId, String stepId, String stepName,
			String message, String arg, String messageType) {
		_messageId = messageId;
		_stepId = stepId;
		_stepName = stepName;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;

		_args.add(arg);
	}

	public CodeGenMessage(int messageId, String stepId, String message,
			Vector args, String messageType) {
		_messageId = messageId;
		_stepId = stepId;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;
		_args = args;
	}

	public CodeGenMessage(int messageId, String stepId, String stepName,
			String message, Vector args, String messageType) {
		_messageId = messageId;
		_stepId = stepId;
		_stepName = stepName;
		_message = message;
		_messageType = messageType;

		_stepId = stepId;
		_args = args;
	}

	/**
	 * Returns the rendered text, not the raw pattern held in _message.
	 */
	public String getMessage() {
		return toString();
	}

	public String getMessageType() {
		return _messageType;
	}

	public String getStepId() {
		return _stepId;
	}

	public int getMessageId() {
		return _messageId;
	}

	public Vector getMessageArgs() {
		return _args;
	}

	/**
	 * Builds the display text from _message and returns it, leaving _message unchanged. Returns
	 * null when the message is null; a null message type throws here.
	 */
	public String toString() {
		if (_message == null)
			return null;

		StringBuffer msgBuff = new StringBuffer();

		// STATUS is compared ignoring case, but WARNING and ERROR must match exactly; other types
		// such as Start or Success get no prefix.
		if (!_messageType.equalsIgnoreCase(STATUS)) {
			if (_messageType.equals(WARNING))
				msgBuff.append("Warning: ");
			else if (_messageType.equals(ERROR))
				msgBuff.append("Error: ");
		}

		msgBuff.append(_message);

		if ((_stepId != null) && (_stepId.trim().length() > 0)) {
			// For example, "S12" appends ' Step ID: "S12"' and "T3" appends 'Transition ID: "T3"'
			// with no leading space. Any other non-blank id appears quoted with no label.
			if (_stepId.startsWith("S")) {
				msgBuff.append(" Step ID: ");
			} else if (_stepId.startsWith("T")) {
				msgBuff.append("Transition ID: ");
			}
			msgBuff.append("\"");
			msgBuff.append(_stepId);
			msgBuff.append("\"");
		}

		if ((_stepName != null) && (_stepName.trim().length() > 0)) {
			msgBuff.append(" Step Name: ");
			msgBuff.append("\"");
			msgBuff.append(_stepName);
			msgBuff.append("\"");
		}
		String message = msgBuff.toString();

		// The prefix, id and name are now part of the pattern, so any single quote or brace in
		// them is read by MessageFormat. For example, "Missing {0}" with args ["x"] gives "Missing
		// x".
		if ((_args != null) && (_args.size() > 0)) {
			MessageFormat msgFormat = new MessageFormat(message);
			message = msgFormat.format(_args.toArray());
		}

		// When an exception is present, its message and stack follow the substituted text.
		if (_exception != null) {
			msgBuff = new StringBuffer(message);
			msgBuff.append("\n" + _exception.getLocalizedMessage());

			StackTraceElement[] stacktrace;
			// The cause's frames are used first. For the Throwable constructors these are the
			// original throwable's frames, not those of the wrapper made in the constructor.
			if (_exception.getCause() != null)
				stacktrace = _exception.getCause().getStackTrace();
			else
				stacktrace = _exception.getStackTrace();

			for (int i = 0; i < stacktrace.length; i++) {
				msgBuff.append("\nat " + stacktrace[i].toString());
			}
			message = msgBuff.toString();
		}

		return message;
	}
}
