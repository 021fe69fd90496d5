/*
 * Accepts a connection whose source is a boundary event, interrupting or non-interrupting, whether
 * the selection is the transition line or its label. The two branches reach the same source by
 * different paths: one through the source edit part's model, the other through the label's text
 * model taken as a transition.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ITransition;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for the transition properties of Boundary events
 * 
 *
 */
public class BoundaryTransitionFilter implements IFilter {
	public boolean select(Object toTest) {
		if (toTest instanceof TransitionEditPart) {
			// The instanceof test guards the casts below. A non-event source falls through to the
			// label branch, which a transition part never matches, and so returns false.
			if(((TransitionEditPart)toTest).getSource().getModel() instanceof IEvent) {
				if((((IEvent) ((TransitionEditPart)toTest).getSource().getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) || (((IEvent) ((TransitionEditPart)toTest).getSource().getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
				return true;
			}
		}
		if (toTest instanceof ConnectionLabelEditPart && ((ConnectionLabelEditPart)toTest).getModel().getTextModel() instanceof ITransition) {
			// The instanceof guard above skips labels of message flows and any other
			// non-transition text model.
			ITransition trans = (ITransition)((ConnectionLabelEditPart)toTest).getModel().getTextModel();
			if(trans.getSource() instanceof IEvent ) {
				if( (((IEvent) trans.getSource()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) || (((IEvent) trans.getSource()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
					return true;
			}
		}
		return false;
	}

}
