package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.jface.viewers.IFilter;

// this filter is used for a section which must only appear for
// Invoke case steps when *NOT* in Business Perspective
public class TaskCaseTypeStepFilter implements IFilter {
		
	/**
	 * The perspective check comes first, so with advanced properties off no invoke step passes,
	 * whatever its type.
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof InvokeStepPart) {
			if (!ProcessEditorUtils.shouldShowAdvancedProperties()){
				return false;
			}
			InvokeStepPart part = (InvokeStepPart)toTest;
			// A step model that is no IInvokeStep is rejected, not cast.
			if (part.getStepModel() instanceof IInvokeStep) {
				if (((IInvokeStep)part.getStepModel()).getInvokeType().equals(InvokeType.CASE)) {
					return true;
				}
			}
			return false;	
		}
		return false;	
	}

}
