package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransitionSource;

import org.eclipse.jface.viewers.IFilter;

/**
 * Needs a step with at least one outbound transition; END and boundary events are ruled out first,
 * whatever their transitions.
 */
public class TransitionSourceStepFilter 
	implements IFilter {


	/**
	 * This filter returns <code>true</code> if the toTest is an  
	 * step implementation figure with outbound transitions. Returns
	 * <code>false</code> if it is an End Event or a boundary event.
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof AbstractStepPart) {
			
			// end and boundary events are excluded
			if (toTest instanceof EventStepEditPart)
			{
				// The model of any EventStepEditPart is cast to IEvent; another model would throw
				// ClassCastException.
				if ((((IEvent)((EventStepEditPart)toTest).getStepModel()).getEventType().equals(EventType.END)) ||
						(((IEvent)((EventStepEditPart)toTest).getStepModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) ||
						(((IEvent)((EventStepEditPart)toTest).getStepModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
					return false;
			}
			IStep stepModel = ((AbstractStepPart)toTest).getStepModel();	
			// A step that is no ITransitionSource, or has an empty outbound list, gives false.
			if (stepModel instanceof ITransitionSource && ((ITransitionSource)stepModel).getOutboundTransitions().size() > 0) {
				return true;
			}
		}
		return false;	
	}

}
