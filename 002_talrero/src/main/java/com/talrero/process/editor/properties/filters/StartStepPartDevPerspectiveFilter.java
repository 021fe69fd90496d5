/*
 * Shows a Properties view section for receive or signal event parts whose event is a start,
 * intermediate catch or boundary event, and for invoke parts whose step model is an invoke-receive
 * step; both cases then defer to ProcessEditorUtils.shouldShowAdvancedProperties, and any other
 * selection yields false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.IFilter;

public class StartStepPartDevPerspectiveFilter 
	implements IFilter{
	
    /**
     * This filter returns <code>true</code> if the toTest is an  
     * step implementation figure.
     */
	public boolean select(Object toTest) {
		if (toTest instanceof ReceiveStepPart || toTest instanceof SignalEventStepEditPart) {
			// Both accepted part types are cast through EventStepEditPart to reach an IReceiveStep
			// model.
			IReceiveStep step = (IReceiveStep)((EventStepEditPart)toTest).getModel();
			if (step.getEventType().equals(EventType.START) || 
				step.getEventType().equals(EventType.INTERMEDIATE_CATCH) || 
	    	    step.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
	    	    step.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
	    		return ProcessEditorUtils.shouldShowAdvancedProperties();
	    	}
		}
    	if (toTest instanceof InvokeStepPart )
    	{
    		IStep testStep =((InvokeStepPart)toTest).getStepModel();
	    	if (testStep instanceof IInvokeReceiveStep )
	    	{
	    		return ProcessEditorUtils.shouldShowAdvancedProperties();
	    	}
    	}
    	// Reached by any other selection, and by event parts whose event type is none of the four
    	// listed.
    	return false;
	}

}
