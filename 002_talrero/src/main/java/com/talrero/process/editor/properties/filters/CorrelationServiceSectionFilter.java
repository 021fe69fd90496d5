/*
 * Accepts receive steps and signal event steps whose model is an event of type START,
 * INTERMEDIATE_CATCH or either boundary kind, and then only when advanced properties are to be
 * shown.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

/**
 * Filter Correlation service for one way message steps and event wait steps
 * 
 *
 */
public class CorrelationServiceSectionFilter implements IFilter {
	public boolean select(Object toTest) {
		if(toTest instanceof ReceiveStepPart || toTest instanceof SignalEventStepEditPart) {
			// A receive step whose model is not an IEvent is rejected here instead of failing on
			// the cast.
			if(((AbstractEditPart)toTest).getModel() instanceof IEvent) {
				IEvent evt = (IEvent)((AbstractEditPart)toTest).getModel();
				// Event types with no case, such as END or INTERMEDIATE_THROW, fall out of the
				// switch to the final false.
				switch(evt.getEventType())
				{
				case START :
				case INTERMEDIATE_CATCH :
				case INTERMEDIATE_BOUNDARY_INTERRUPTING :
				case INTERMEDIATE_BOUNDARY_NONINTERRUPTING :
					return ProcessEditorUtils.shouldShowAdvancedProperties();
				}
			}
	    }
      return false;
	}

}
