/*
 * Accepts every step, container and swimlane part, whether or not advanced properties are to be
 * shown. Connections and any other selection are rejected.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.SwimlanePart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for the documentation section of steps, containers and swimlanes
 * 
 *
 */
public class DocumentationPropertySectionFilter implements IFilter {
	public boolean select(Object toTest) {
		// Any AbstractStepPart subclass matches here, so a new step part type gets the section
		// with no change to this filter.
		if(toTest instanceof AbstractStepPart) {
			return true;
	    }	
		if(toTest instanceof ContainerPart) {
			return true;
	    }		
		if(toTest instanceof SwimlanePart) {
			return true;
	    }			
		return false;
	}

}
