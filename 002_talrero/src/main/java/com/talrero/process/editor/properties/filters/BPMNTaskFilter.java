/*
 * Accepts invoke steps and container steps, except invoke steps of type MANUAL, and only while
 * advanced properties are to be shown. Anything else is rejected.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for non-manual Invoke steps and container steps
 * 
 *
 */
public class BPMNTaskFilter implements IFilter {
	public boolean select(Object toTest) {
		boolean show = false;
      if(toTest instanceof InvokeStepPart|| toTest instanceof ContainerStepPart){
    	  // The model is tested as IInvokeStep before the cast, so a step part whose model is not
    	  // one falls into the else branch and is shown.
    	  if (toTest instanceof InvokeStepPart && (((InvokeStepPart)toTest).getStepModel()) instanceof IInvokeStep && ((((IInvokeStep)((InvokeStepPart)toTest).getStepModel()).getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)))) {
    		  show = false; 
    		}
    	  else{
    		show = true;  
    	  }
    	  // This setting check runs last and overrides the type decision, so it can hide a step
    	  // but never reveal one.
    	  if (! ProcessEditorUtils.shouldShowAdvancedProperties()) {
    			show = false;
    		}
	    }     
      return show;
	}

}
