package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.ITransition;

import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//This is the IFilter class for transition section that is
//displayed in the Properties view only when a transition connection is
//being shown for an object and when it's not a boundary outbound transition. 
//
//**************************************************************************
public class TransitionFilter implements IFilter {

    /**
     * This filter returns <code>true</code> if the toTest is a "Transition" 
     * Also returns <code>false</code> if it's a boundary outbound transition
     */
    public boolean select(Object toTest) {

    	// Two selection kinds are handled: the connection edit part and its label edit part; both
    	// skip boundary outbound transitions.
    	boolean isTransition = false;

    	if (toTest instanceof TransitionEditPart) {

    		// A transition that leaves a boundary event is rejected at once, before the connection
    		// type is tested.
    		if (((TransitionEditPart)toTest).getSource().getModel() instanceof IEvent)
    		{
    			if (((IEvent)((TransitionEditPart)toTest).getSource().getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
    				((IEvent)((TransitionEditPart)toTest).getSource().getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))
    				return false;
    		}
    		// Past the boundary check, the result rests on the connection line being an
    		// ITransition.
    		isTransition = ((TransitionEditPart)toTest).getConnectionLine() instanceof ITransition;
    	}

		// A label edit part is handled apart, using the text model it carries.
		if (toTest instanceof ConnectionLabelEditPart) {
			
			// The cast here is to the instanceof operand and has no effect on the test; the check
			// sees the actual text model.
			if ((ITransition)((ConnectionLabelEditPart)toTest).getModel().getTextModel() instanceof ITransition)
	    	{
				ITransition trans = (ITransition)((ConnectionLabelEditPart)toTest).getModel().getTextModel();

				// The label path repeats the boundary exclusion so a label and its connection
				// answer the same way.
				if (trans.getSource() instanceof IEvent)
				{
					if ((((IEvent)trans.getSource()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) ||
							(((IEvent)trans.getSource()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
						return false;
				}
				
			   	isTransition = true;
	    	}
			else
			{
				isTransition = false;
			}
		}
		return isTransition;
	}

}
