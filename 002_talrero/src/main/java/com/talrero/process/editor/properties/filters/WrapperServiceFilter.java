package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.PublishStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.ReplyStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//    This is the IFilter class for service section that is
//    displayed in the Properties view only when an activity type of "service"
// 	  or any other component type that requires an advanced service
//    is being shown for an object. 
//    
//**************************************************************************
public class WrapperServiceFilter implements IFilter {

    /**
     * This filter returns <code>true</code> if the toTest is an  
     * step implementation figure that has advanced services.
     */

	public boolean select(Object toTest) {

		// Events of certain kinds are vetoed first; the step part types are then tested and the
		// perspective decides.
		boolean show = false;

    	// The veto applies to any edit part whose model is an IEvent, not only to the part types
    	// listed below.
    	if (toTest instanceof AbstractEditPart && ((AbstractEditPart)toTest).getModel() instanceof IEvent) {

    		IEvent evt = (IEvent)((AbstractEditPart)toTest).getModel();
    		
    		// Throw, boundary and end events never show this section, even if their part type is
    		// listed below.
    		switch (evt.getEventType())
    		{
    			case INTERMEDIATE_THROW:
    			case INTERMEDIATE_BOUNDARY_INTERRUPTING:
    			case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
    			case END:
    				return false;
    			default:
    				break;
    		}
    	}
    	
    	if (toTest instanceof InvokeStepPart || toTest instanceof PublishStepEditPart || 
        		toTest instanceof ReceiveStepPart || toTest instanceof SignalEventStepEditPart || toTest instanceof ReplyStepPart) {
    	
    		// EMPTY and MANUAL invoke steps carry no service, so they are excluded before the
    		// perspective check.
    		if (toTest instanceof InvokeStepPart)
        	{
        		// The step model of an InvokeStepPart is cast to IInvokeStep; another model would
        		// throw ClassCastException.
        		InvokeType invokeType = ((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType();
        		if ((invokeType.equals(InvokeType.EMPTY) || invokeType.equals(InvokeType.MANUAL)))
        			return false;
        	}
    		show = ProcessEditorUtils.shouldShowAdvancedProperties();
        }
    	return show;
	}
}
