/*
 * Only the END and INTERMEDIATE_THROW event types reach the advanced-properties check. The switch
 * has no default, so every other event type falls through to false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;

import org.eclipse.jface.viewers.IFilter;

/**
 * Selects receive and signal event parts whose event is an end or intermediate throw event.
 */
public class MessageEventFilter implements IFilter {

	public MessageEventFilter() {
		super();
	}

	@Override
	public boolean select(Object toTest) {
		if( ! (toTest instanceof ReceiveStepPart  || toTest instanceof SignalEventStepEditPart)) {
			return false;
		}
		
		// The part is cast to EventStepEditPart, and its model is read as an IEvent to get the
		// event type.
		IEvent evt = (IEvent)(((EventStepEditPart) toTest).getModel());
		switch(evt.getEventType()) {
		case END:
		case INTERMEDIATE_THROW:
			return ProcessEditorUtils.shouldShowAdvancedProperties();
		}
		
		return false;
	}

}
