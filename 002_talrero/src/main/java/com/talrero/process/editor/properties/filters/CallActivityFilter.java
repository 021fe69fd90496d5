/*
 * Accepts only invoke steps of type REFPROCESS, and only when advanced properties are to be shown.
 * This is the inverse of the type rule in BPMNTaskSubTypeFilter, so the two filters never both
 * accept one invoke step.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for Call activity Invoke step
 * 
 *
 */
public class CallActivityFilter implements IFilter {

	public boolean select(Object toTest) {
		boolean show = false;
		if(toTest instanceof InvokeStepPart) {
			
			// Types other than REFPROCESS leave show false and reach the final return.
			if(((IInvokeStep)((InvokeStepPart)toTest).getModel()).getInvokeType() == IInvokeStep.InvokeType.REFPROCESS){
				if (ProcessEditorUtils.shouldShowAdvancedProperties()) {
					show = true;
				}
				else {
					return false;
				}
			}
		}
		return show;
	}


}
