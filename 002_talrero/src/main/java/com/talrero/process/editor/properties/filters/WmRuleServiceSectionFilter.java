package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//    This is the IFilter class for web methods rule section that is
//    displayed in the Properties view only when an activity type of "business rule" is
//    being shown for an object and sub type is webmethod rules. 
//    
//**************************************************************************
public class WmRuleServiceSectionFilter implements IFilter {
	
	/**
	 * Shown for RULE invoke steps of subtype WMRULE, and only when advanced properties are on.
	 */
	public boolean select(Object toTest) {

		boolean show = false;

    	if (toTest instanceof InvokeStepPart) {
    		IInvokeStep invokeStep = (IInvokeStep)((AbstractEditPart)toTest).getModel();		    
		    // The subtype is null-checked before equals, so a RULE step with no subtype yields
		    // false and does not throw.
		    if (invokeStep.getInvokeType().equals(InvokeType.RULE) && 
		    	invokeStep.getInvokeSubType() != null &&
		    	invokeStep.getInvokeSubType().equals(InvokeSubType.WMRULE)) {
		    		show = ProcessEditorUtils.shouldShowAdvancedProperties();
			}

    	}
		return show;
	}
}
