/*
 * Accepts container step, event, invoke and gateway parts when advanced properties are shown, with
 * two exclusions: boundary events and manual invoke steps. The boundary exclusion runs first, then
 * the type whitelist, then the manual-invoke exclusion, and finally the setting decides.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.figures.GatewayStepEditPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

public class LogicalServerPropertyFilter implements IFilter {
	
	public LogicalServerPropertyFilter() {
	}

	@Override
	public boolean select(Object toTest) {
		if(toTest instanceof EventStepEditPart){
			if (((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
					((IEvent)(((EventStepEditPart) toTest).getStepModel())).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) ){
				return false;
			}
		}
		// Whitelist of part types. Anything else, such as a pool or transition part, is rejected
		// here without consulting the setting.
		if( ! (toTest instanceof ContainerStepPart || toTest instanceof EventStepEditPart || toTest instanceof InvokeStepPart || toTest instanceof GatewayStepEditPart) ) {
			return false;
		}
		if( toTest instanceof InvokeStepPart ) {
			// The invoke part's step model is cast to IInvokeStep. A MANUAL type rejects the part,
			// and any other type goes on to the settings check.
			IInvokeStep invStep = (IInvokeStep)((InvokeStepPart)toTest).getStepModel();
			if(invStep.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL))
				return false;
		}
		
		return ProcessEditorUtils.shouldShowAdvancedProperties();
	}

}
