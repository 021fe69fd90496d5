/*
 * Accepts step parts that provide input or output data, provided advanced properties are shown.
 * The checks run in order: end and boundary events are rejected, then EMPTY or MANUAL invoke
 * steps, then none-event steps. Only a step left after those whose model is an IInputProvider or
 * IOutputProvider is accepted. Everything else, including non-step objects, falls through to
 * false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.IFilter;

public class LoggedFieldsDevPerspectiveFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (ProcessEditorUtils.shouldShowAdvancedProperties()){
			if (toTest instanceof AbstractStepPart){
				
				if (toTest instanceof EventStepEditPart && 	
						(((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.END) ||
						((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
						((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))){							
					return false;
				}
				AbstractStepPart editPart = (AbstractStepPart) toTest;
				IStep step = editPart.getStepModel();
				
				if (step instanceof IInvokeStep) {
					IInvokeStep invStep = (IInvokeStep)step;
					if(invStep.getInvokeType().equals(IInvokeStep.InvokeType.EMPTY) ||
							invStep.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)) {
						return false;
					}
				}
				// Such a step is rejected even if it also implements a provider interface, because
				// this check comes before the provider test.
				if (step instanceof INoneEventStep) {
					return false;
				}
				// For example, a non-empty, non-manual invoke step that is an IOutputProvider
				// passes, while a step implementing neither interface falls through to false.
				if (step instanceof IInputProvider || step instanceof IOutputProvider) {
					return true;
				}
			}
		}
		return false;
	}
}
