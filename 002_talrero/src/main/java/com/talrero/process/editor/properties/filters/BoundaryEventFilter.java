/*
 * Accepts event steps of either boundary type, interrupting or non-interrupting, except error
 * events, which are rejected whatever their type.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter the Boundary event Type property
 * 
 *
 */
public class BoundaryEventFilter implements IFilter {
	public boolean select(Object toTest) {
		if(toTest instanceof EventStepEditPart) {
			// The step model is cast to IEvent without a check, so an event step part must carry
			// an IEvent model.
			IEvent evt = (IEvent) ((EventStepEditPart)toTest).getStepModel();
			if ((evt.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || evt.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) && !(evt instanceof IErrorEventStep))
				return true;
	   }
	   return false;
	}

}
