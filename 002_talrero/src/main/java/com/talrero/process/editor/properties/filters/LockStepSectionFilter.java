/*
 * Accepts step parts when advanced properties are shown, but always rejects event parts on a
 * boundary, whether interrupting or non-interrupting.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;

import org.eclipse.jface.viewers.IFilter;

public class LockStepSectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		
		if(toTest instanceof EventStepEditPart){
			// The event part's step model is cast to IEvent to read its type. Boundary events are
			// excluded here, before the general step-part test could accept them.
			if (((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
					((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) ){
				return false;
			}
		}
		if(toTest instanceof AbstractStepPart) {
			return ProcessEditorUtils.shouldShowAdvancedProperties();
		}
		return false;
	}

}
