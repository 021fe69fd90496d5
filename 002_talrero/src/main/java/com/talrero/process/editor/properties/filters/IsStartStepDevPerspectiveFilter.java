/*
 * Rejects every object: select returns false whatever it is given, including null.
 */
package com.talrero.process.editor.properties.filters;

import org.eclipse.jface.viewers.IFilter;

public class IsStartStepDevPerspectiveFilter implements IFilter {
	
	@Override
	public boolean select(Object toTest) {
		return false;
	}
}
