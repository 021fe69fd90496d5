/*
 * Decides whether the advanced property section applies to an event, container or invoke step. It
 * rules out cases one by one and leaves the rest to the advanced-properties setting. End, boundary
 * and intermediate-throw events are excluded, as are start events of certain flavors. Invoke steps
 * of several types and dynamic reference-process steps are excluded as well.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for advanced properties of steps
 * 
 *
 */
public class ImplementableStepAdvancedPropertyFilter implements IFilter {
	public boolean select(Object toTest) {
		if(toTest instanceof EventStepEditPart) {
			// An INTERMEDIATE_CATCH or START event passes this test; the START case is narrowed by
			// flavor below.
			if (((IEvent) ((EventStepEditPart) toTest).getStepModel()).getEventType().equals(
					IEvent.EventType.END) || ((IEvent) ((EventStepEditPart) toTest).getStepModel()).getEventType().equals(
							IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || ((IEvent) ((EventStepEditPart) toTest).getStepModel()).getEventType().equals(
									IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) || ((IEvent) ((EventStepEditPart) toTest).getStepModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)) {
				return false;
			}
		}
		
		// Only START events reach the flavor checks. A START event of any flavor other than NONE,
		// MESSAGE or SIGNAL, and an INTERMEDIATE_CATCH event, go on to the final setting check.
		if(toTest instanceof EventStepEditPart) {
			IEvent event= (IEvent) ((EventStepEditPart)toTest).getModel();
			if (event.getEventType().equals(
					IEvent.EventType.START)) {
				if (event.getEventFlavor().equals(
						IEvent.EventFlavor.NONE)) {
					return false;
				}
				if (event.getEventFlavor().equals(
						IEvent.EventFlavor.MESSAGE)) {
					return false;
				}

				if (event.getEventFlavor().equals(
						IEvent.EventFlavor.SIGNAL)) {
					return false;
				}
			}

		}
		
	    
		// Parts other than the three step kinds are rejected here. The event checks above never
		// touch non-event parts, so this test is what rejects them.
		if(!(toTest instanceof ContainerStepPart) && !(toTest instanceof EventStepEditPart) &&  !(toTest instanceof InvokeStepPart)) {
	    	 return false;		
	    }
		
		if (toTest instanceof InvokeStepPart) {
			if(((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.EMPTY)) {
				return false;
			}
			if(((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)) {
				return false;
			}
			if(((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.TASK)) {
				return false;
			}
			if(((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.RULE)) {
				return false;
			}
			// A REFPROCESS step for which getIsDynamicReferenceProcess is false passes on to the
			// setting check.
			if(((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)
					&& ((IInvokeStep)((InvokeStepPart)toTest).getModel()).getIsDynamicReferenceProcess()) {
				return false;
			}
		}
		
		return ProcessEditorUtils.shouldShowAdvancedProperties();
	}

}
