/*
 * Accepts container steps and REFPROCESS invoke steps, each only when advanced properties are to
 * be shown. Invoke steps of other types and all other parts are rejected.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for container steps in Development Perspective
 * 
 *
 */
public class ContainerStepPartDevPerspectiveFilter implements IFilter {
	public boolean select(Object toTest) {
		if(toTest instanceof ContainerStepPart) {
			return ProcessEditorUtils.shouldShowAdvancedProperties();
		}
		// The short-circuit && tests the part class first, so non-invoke parts never reach the
		// IInvokeStep cast.
		if(toTest instanceof InvokeStepPart && ((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)) {
			return ProcessEditorUtils.shouldShowAdvancedProperties();			
		}		
		return false;
	}

}
