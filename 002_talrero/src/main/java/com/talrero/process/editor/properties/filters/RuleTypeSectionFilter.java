package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//    This is the IFilter class for advanced section that is
//    displayed in the Properties view only when an activity type of "business rule" is
//     being shown for an object. 
//    
//**************************************************************************
public class RuleTypeSectionFilter implements IFilter {
	
	/**
	 * Shown only for an invoke step whose type is RULE and only when advanced properties are on;
	 * any other selection returns false.
	 */
	public boolean select(Object toTest) {

		boolean show = false;

    	if (toTest instanceof InvokeStepPart) {
    		// The model of an InvokeStepPart is taken to be an IInvokeStep; another model type
    		// would throw ClassCastException here.
    		IInvokeStep invokeStep = (IInvokeStep)((AbstractEditPart)toTest).getModel();
		    if (invokeStep.getInvokeType().equals(InvokeType.RULE))
			{
		    	show = ProcessEditorUtils.shouldShowAdvancedProperties();
			}

    	}
		return show;
	}
}
