/*
 * Accepts invoke parts whose model is an IInvokeReceiveStep, returning the advanced-properties
 * setting directly. show is never changed, so every other path returns false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

public class ReceiveTaskCorrelationServiceSectionFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        boolean show = false;
        if(toTest instanceof InvokeStepPart) {
            // The cast requires an invoke part's model to be an IInvokeStep.
            IInvokeStep step = (IInvokeStep) ((InvokeStepPart) toTest).getModel();
            if(step instanceof IInvokeReceiveStep) {
                 return ProcessEditorUtils.shouldShowAdvancedProperties();
            }
        }
        return show;
    }
}
