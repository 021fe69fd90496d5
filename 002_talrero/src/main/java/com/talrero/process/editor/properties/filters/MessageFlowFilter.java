/*
 * Takes the flow from a transition part's connection line or from a connection label's text model.
 * It accepts the part when that object is an IMessageFlow, and every other object keeps the false
 * default.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IMessageFlow;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter to select edit parts which represent message flows
 *
 */
public class MessageFlowFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		boolean isMessageFlow = false;
		if (toTest instanceof TransitionEditPart) {
			isMessageFlow = ((TransitionEditPart) toTest).getConnectionLine() instanceof IMessageFlow;
		}
		
		// This test is independent of the transition test, so a label part is judged only by its
		// text model.
		if (toTest instanceof ConnectionLabelEditPart) {
			isMessageFlow = ((ConnectionLabelEditPart) toTest).getModel().getTextModel() instanceof IMessageFlow;
		}
		

		return isMessageFlow;
	}

}
