/*
 * Accepts container parts and step parts, except manual invoke steps and events whose type is END
 * or either boundary kind. It does not consult the advanced-properties setting, so the result is
 * the same whatever that setting is.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IFilter;

public class KPIPropertySectionFilter implements IFilter {
	@Override
	public boolean select(Object toTest) {
		// Manual invoke steps are rejected first, before the general container or step test.
		if (toTest instanceof InvokeStepPart && 
				
				((InvokeStepPart) toTest).getStepModel() instanceof IInvokeStep &&
				
				((IInvokeStep)(((InvokeStepPart) toTest).getStepModel())).
				
				getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)) {
        	return false;
        }
		
		// A ContainerPart passes outright. A step part passes unless its model is an IEvent of
		// type END, INTERMEDIATE_BOUNDARY_INTERRUPTING or INTERMEDIATE_BOUNDARY_NONINTERRUPTING.
		// For example, an intermediate catch event passes but an end event does not.
		if (toTest instanceof ContainerPart
				|| (toTest instanceof AbstractStepPart &&
				!( ((EditPart) toTest).getModel() instanceof IEvent &&
				(((IEvent)((EditPart) toTest).getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
				((IEvent)((EditPart) toTest).getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) ||
				((IEvent)((EditPart) toTest).getModel()).getEventType().equals(IEvent.EventType.END))))) {
			return true;
		}
		return false;
	}
}
