/*
 * Accepts a connection, as a transition line or a label, when its source is a boundary event of
 * either kind or a parallel gateway. Message flows and annotation flows are rejected before the
 * source is examined. Every other connection and every non-connection selection gets false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.ITransition;

import org.eclipse.jface.viewers.IFilter;

/**
 * To make the description appear in appearance tab
 * 
 *
 */
public class DescriptionInAppearanceTabFilter implements IFilter {

	/**
	 * The exclusions come first, so a message flow is rejected even when its source would
	 * otherwise qualify.
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof TransitionEditPart) {
			if (((TransitionEditPart)toTest).getConnectionLine()
					instanceof IMessageFlow || ((TransitionEditPart)toTest).getConnectionLine()
					instanceof IAnnotationFlow ) {
				return false;
			}
		}

		// For labels, only message flows are excluded here. A label whose text model is not an
		// ITransition reaches the final false in any case.
		if (toTest instanceof ConnectionLabelEditPart && ((ConnectionLabelEditPart)toTest).getModel().getTextModel() instanceof IMessageFlow) {
			return false;
		}

		if (toTest instanceof TransitionEditPart) {
			if(((TransitionEditPart)toTest).getSource().getModel() instanceof IEvent) {
				if((((IEvent) ((TransitionEditPart)toTest).getSource().getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) || (((IEvent) ((TransitionEditPart)toTest).getSource().getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
					return true;
			}
			// A gateway of any type other than PARALLEL falls through to the final false.
			if (((TransitionEditPart)toTest).getSource().getModel() instanceof IGatewayStep) {
				if ((((IGatewayStep) ((TransitionEditPart)toTest).getSource().getModel()).getGatewayType().equals(IGatewayStep.GatewayType.PARALLEL))) 
					return true;
			} 			
		}
		if (toTest instanceof ConnectionLabelEditPart && ((ConnectionLabelEditPart)toTest).getModel().getTextModel() instanceof ITransition) {
			// The label branch repeats the transition-line tests on the model's source, because a
			// label holds the transition as its text model, not as an edit part.
			ITransition trans = (ITransition)((ConnectionLabelEditPart)toTest).getModel().getTextModel();
			if(trans.getSource() instanceof IEvent ) {
				if( (((IEvent) trans.getSource()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) || (((IEvent) trans.getSource()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
					return true;
			} 
			if (trans.getSource() instanceof IGatewayStep) {
				if ((((IGatewayStep) trans.getSource()).getGatewayType().equals(IGatewayStep.GatewayType.PARALLEL))) 
					return true;
			}

		}
		return false;	
	}

}
