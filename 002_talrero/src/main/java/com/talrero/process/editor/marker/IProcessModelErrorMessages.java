package com.talrero.process.editor.marker;

/**
 * This is the super class of all error messages that can appear in Problem markers
 *
 */
public interface IProcessModelErrorMessages {
	
	/**
	 * Constants are plain English literals flagged NON-NLS, so they are not externalized and text
	 * changes show up verbatim in the Problems view.
	 */
	public static final String ERR_INVALID_ELEMENT = "Invalid Element Type. This type of element is not permitted in a process model."; //$NON-NLS-1$
	public static final String ERR_EMPTY_NAME = "Step name cannot be empty"; //$NON-NLS-1$
	public static final String ERR_PROCESS_MUST_BE_SAVED = "The process must be saved before peforming validation."; //$NON-NLS-1$
	public static final String ERR_NO_STEPS_IN_PROCESS = "The process should contain at least one step."; //$NON-NLS-1$
	public static final String ERR_NO_LOGICAL_SERVER_ASSIGNED = "No integration server has been assigned."; //$NON-NLS-1$
}
