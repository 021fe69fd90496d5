/*
 * An invoke part whose invoke type is REFPROCESS gets the advanced-properties result. Any other
 * type or object leaves show false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

/**
 * Selects invoke steps that reference another process.
 */

public class ReferencedProcessSectionFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        boolean show = false;
        // The && short-circuits, so the model is read and cast only for invoke parts. The invoke
        // type is the receiver of equals, so it must not be null.
        if(toTest instanceof InvokeStepPart && ((IInvokeStep)((AbstractEditPart)toTest).getModel()).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)){
            show = ProcessEditorUtils.shouldShowAdvancedProperties();
        }
        return show;
    }

}
