package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

// this filter defines when a send step is displayed in property
// view  (dev only)
public class SendTaskDevPerspectiveFilter 
	implements IFilter{
	
    /**
     * This filter returns <code>true</code> if the toTest is an  send step figure and is in dev perspective.
     */
	public boolean select(Object toTest) {
		// A send step is found by its model type, not by its edit part class, so any
		// InvokeStepPart whose model is an IInvokeSendStep qualifies.
		if (toTest instanceof InvokeStepPart) {
			IInvokeStep step = (IInvokeStep)((InvokeStepPart)toTest).getModel();
			if (step instanceof IInvokeSendStep){
				// Even for a send step, the answer then rests on the advanced properties setting.
				return ProcessEditorUtils.shouldShowAdvancedProperties();
			}
	    }
		return false;
	}
}
