/*
 * Holds string keys naming the editor's cut, paste and copy requests.
 */
package com.talrero.process.editor.commands;

public class ICommandConstants {
	public static String REQUEST_CUT = "cut";  //$NON-NLS-1$
	public static String REQUEST_PASTE = "paste"; //$NON-NLS-1$
	public static String REQUEST_COPY = "copy"; //$NON-NLS-1$
}
