/*
 * Hands a new PDStepBreakpointAdapter to step parts whose factory's active file extension is the
 * process extension, so breakpoint toggling is only offered for process files; anything else gets
 * null.
 */
package com.talrero.process.editor.debug.breakpoints;

import com.talrero.process.editor.figures.AbstractStepPart;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;

/**
 * Creates and returns breakpoint adapters for step parts of process files
 */
public class PDBreakpointAdapterFactory implements IAdapterFactory 
{
	public Object getAdapter(Object obj, Class adapterType) 
	{
		if (obj instanceof AbstractStepPart)
		{
			AbstractStepPart step = (AbstractStepPart)obj;
			// The extension may be null, so it is checked before comparing.
			String extension = step.getBpdFactory().getActiveFileExtension();
			if (extension != null
				&& extension.equals(IPDBreakpointConstants.PROCESS_EXTENSION))
				return new PDStepBreakpointAdapter();
		}
		return null;
	}

	public Class[] getAdapterList() 
	{
		// IToggleBreakpointsTarget is the only adapter type offered.
		return new Class[] {IToggleBreakpointsTarget.class};
	}
}
