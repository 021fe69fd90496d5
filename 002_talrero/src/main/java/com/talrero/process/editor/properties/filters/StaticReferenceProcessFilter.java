package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//    This is the IFilter class for reference process section that is
//    displayed in the Properties view only when an activity type of reference
//    process is being shown for an object, its subtype is RSP and it is
//    not a dynamic reference process.
//    
//**************************************************************************
public class StaticReferenceProcessFilter implements IFilter {
	

	/**
	 * Narrower than StaticCallActivityFilter: on top of REFPROCESS and non-dynamic, the subtype
	 * must also be RSP.
	 */
	public boolean select(Object toTest) {

		boolean show = false;

    	if (toTest instanceof InvokeStepPart) {

    		 
		    // getInvokeSubType is called on the result with no null guard, unlike
		    // WmRuleServiceSectionFilter.
		    if (((IInvokeStep)((AbstractEditPart)toTest).getModel()).getInvokeType().equals(InvokeType.REFPROCESS) && 
		    	(((IInvokeStep)((AbstractEditPart)toTest).getModel()).getInvokeSubType().equals(InvokeSubType.RSP)))
			{
		    	// Only past the type, subtype and dynamic checks does the perspective setting
		    	// decide.
		    	if(!(((IInvokeStep)((AbstractEditPart)toTest).getModel()).getIsDynamicReferenceProcess()))
		    		show = ProcessEditorUtils.shouldShowAdvancedProperties();
						
			}		
    	}
		return show;
	}

}
