/*
 * Accepts an InvokeStepPart only when its model is an IInvokeReceiveStep, and then returns
 * ProcessEditorUtils.shouldShowAdvancedProperties(). Every other object, including null, is
 * rejected without that check.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeReceiveStep;

import org.eclipse.jface.viewers.IFilter;

public class IsInstantiateStepFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        if (toTest instanceof InvokeStepPart
                && ((InvokeStepPart) toTest).getModel() instanceof IInvokeReceiveStep) {
            return ProcessEditorUtils.shouldShowAdvancedProperties();
        }
        return false;
    }
    
}
