package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.jface.viewers.IFilter;

// this filter is used for a section
// which must only appear for Invoke steps when *NOT* a REFPROCESS
public class TaskStepFilter implements IFilter {
		
	/**
	 * Every InvokeStepPart passes unless its model is a REFPROCESS invoke; the perspective is
	 * never consulted.
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof InvokeStepPart) {
			InvokeStepPart part = (InvokeStepPart)toTest;
			// A step model that is no IInvokeStep still returns true.
			if (part.getStepModel() instanceof IInvokeStep) {
				if (((IInvokeStep)part.getStepModel()).getInvokeType().equals(InvokeType.REFPROCESS)) {
					return false;
				}
			}
			return true;	
		}
		return false;	
	}

}
