/*
 * Accepts invoke parts of RULE type whose sub-type is unset or BLAZERULE, returning the
 * advanced-properties setting. Other invoke types or sub-types leave show false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

public class RuleServiceSectionFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        boolean show = false;
        if(toTest instanceof InvokeStepPart) {
            IInvokeStep invokeStep = (IInvokeStep) ((AbstractEditPart) toTest).getModel();
            // A null sub-type counts as a match. The null test runs first, so equals is never
            // called on a null sub-type.
            if(invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.RULE) && (invokeStep.getInvokeSubType() == null || invokeStep.getInvokeSubType().equals(IInvokeStep.InvokeSubType.BLAZERULE))){
                show = ProcessEditorUtils.shouldShowAdvancedProperties();
            }
        }
        return show;
    }

}
