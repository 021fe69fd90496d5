/*
 * Shows a Properties view section only for invoke step parts whose model is a TASK invoke, and
 * only while advanced properties are shown.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.jface.viewers.IFilter;

public class TaskTypeStepFilter 
	implements IFilter {
	
    /**
     * This filter returns <code>true</code> if the toTest is a  
     * task step figure and advanced properties are shown
     */
	public boolean select(Object toTest) {
		if (toTest instanceof InvokeStepPart) {
			// The advanced-properties check comes first, so no step model is read when it fails.
			if (!ProcessEditorUtils.shouldShowAdvancedProperties()){
				return false;
			}
			InvokeStepPart part = (InvokeStepPart)toTest;
			if (part.getStepModel() instanceof IInvokeStep) {
				if (((IInvokeStep)part.getStepModel()).getInvokeType().equals(InvokeType.TASK)) {
					return true;
				}
			}
			// Covers non-invoke models and every other invoke type.
			return false;	
		}
		return false;	
	}

}
