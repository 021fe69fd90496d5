package com.talrero.process.editor.debug.breakpoints;

/**
 * This interface provides constants for the PD breakpoints marker, etc. 
 */
public interface IPDBreakpointConstants
{
	//	Marker attributes
	public static final String MODELID_ATTR= "modelID"; //$NON-NLS-1$
	/**
	 * Marker attribute keys under which PDBreakpoint stores its step and model data.
	 */
	public static final String STEPID_ATTR= "stepID"; //$NON-NLS-1$
	public static final String STEPNAME_ATTR= "stepName"; //$NON-NLS-1$
	public static final String STEP_UID_ATTR="stepUID"; //$NON-NLS-1$
	/**
	 * Model identifier used both as the breakpoint ID attribute and as the key for looking up
	 * these breakpoints in the breakpoint manager.
	 */
	public static final String ID_PROCESS_DEBUG_MODEL = "com.talrero.process.editor.debug.breakpoints"; //$NON-NLS-1$
	public static final String MARKERID = "com.talrero.process.editor.PDBMarker"; //$NON-NLS-1$
	public static final String DOT = "."; //$NON-NLS-1$
	public static final String COMMA = ","; //$NON-NLS-1$
	public static final String LEFT_BRACKET = "["; //$NON-NLS-1$
	public static final String RIGHT_BRACKET = "]"; //$NON-NLS-1$
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String EMPTY_STRING = "";	// $NON-NLS-1$
	public static final String PROCESS_EXTENSION = "process"; //$NON-NLS-1$
}
