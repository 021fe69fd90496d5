/*
 * Accepts any selected connection, either a transition line or its label, without looking at the
 * model behind it.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for connection line between steps/pool
 * 
 *
 */
public class ConnectionLineFilter implements IFilter {

	public boolean select(Object toTest) {
		boolean isConnectionLine = false;
		// Only the edit part class is tested, so message flows and annotation flows also pass.
		if(toTest instanceof TransitionEditPart || toTest instanceof ConnectionLabelEditPart) {
			isConnectionLine = true;
		}
      return isConnectionLine;
	}
}
