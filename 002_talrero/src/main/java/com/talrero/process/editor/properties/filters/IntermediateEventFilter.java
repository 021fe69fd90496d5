/*
 * Accepts event steps of type INTERMEDIATE_THROW or INTERMEDIATE_CATCH, except those whose model
 * is an INoneEventStep, which are rejected whatever their type.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.INoneEventStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter the intermediate event type property
 * 
 *
 */
public class IntermediateEventFilter implements IFilter {
	public boolean select(Object toTest) {
	   if(toTest instanceof EventStepEditPart) {
		   IEvent evt = (IEvent) ((EventStepEditPart)toTest).getStepModel();
			// Boundary, start and end events fail both type tests and get false.
			if ((evt.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW) || evt.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) && !(evt instanceof INoneEventStep))
				return true;
	   }
	   return false;
	}

}
