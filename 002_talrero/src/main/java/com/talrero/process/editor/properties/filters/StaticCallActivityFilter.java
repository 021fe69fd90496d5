package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//    This is the IFilter class for the section that is
//    displayed in the Properties view only when an activity type of
//    non-dynamic reference process is being shown for an object. 
//    
//**************************************************************************
public class StaticCallActivityFilter implements IFilter{
	
	/**
	 * Shown only for a REFPROCESS invoke step that is not a dynamic reference process, and then
	 * only with advanced properties on.
	 */
	public boolean select(Object toTest) {

		boolean show = false;

    	if (toTest instanceof InvokeStepPart) {
    		 
		    if (((IInvokeStep)((AbstractEditPart)toTest).getModel()).getInvokeType().equals(InvokeType.REFPROCESS))
			{
		    		// A dynamic reference process leaves show false whatever the perspective.
		    		if(!(((IInvokeStep)((AbstractEditPart)toTest).getModel()).getIsDynamicReferenceProcess()))
		    			show = ProcessEditorUtils.shouldShowAdvancedProperties();
					}
		    
			
		
    	}
		
		return show;
	}

}
