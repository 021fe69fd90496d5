package com.talrero.process.model.validator;

/**
 * One problem found by a validator: its kind, its localized message, and the model element it
 * concerns (model id and location).
 */
public class ModelErrorInfo {

	public enum ErrorType { ERROR, WARNING }

	public enum StepType { STEP, TRANSITION }

	private ErrorType errorType;
	private StepType stepType;
	private String errorCode;
	private Object[] errorCodeArguments;
	private String location;
	private String modelId;

	public ModelErrorInfo() {
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public void setErrorType(ErrorType errorType) {
		this.errorType = errorType;
	}

	/**
	 * There is no getter for the step type; it shows only in toString.
	 */
	public void setStepType(StepType stepType) {
		this.stepType = stepType;
	}

	/**
	 * The localized message of the problem.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The values that were put into the message.
	 */
	public void setErrorCodeArguments(Object[] errorCodeArguments) {
		this.errorCodeArguments = errorCodeArguments;
	}

	/**
	 * The message as shown to the user: the localized text, which already holds its arguments.
	 */
	public String getLocalizedErrorMsg() {
		// The same value as getErrorCode; the arguments are not applied again.
		return errorCode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The validator tests compare this with the string of the step's uid.
	 */
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String toString() {
		// Fields that were never set print as "null".
		return errorType + " " + stepType + " " + modelId + " " + location + ": " + errorCode;
	}
}
