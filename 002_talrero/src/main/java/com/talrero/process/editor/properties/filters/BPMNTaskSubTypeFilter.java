/*
 * Accepts invoke steps of any type except REFPROCESS, and only when advanced properties are to be
 * shown.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for Invoke steps sub-type
 * 
 *
 */
public class BPMNTaskSubTypeFilter implements IFilter {
	public boolean select(Object toTest) {
      if(toTest instanceof InvokeStepPart) {
    	  // A REFPROCESS step skips this branch and falls through to the final false.
    	  if(!((IInvokeStep)((InvokeStepPart)toTest).getModel()).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)) {
			return ProcessEditorUtils.shouldShowAdvancedProperties();
    	  }
	    } 
      return false;
	}
}
