/*
 * Reads the model of an invoke part and accepts it when the invoke type is TASK or MANUAL. No
 * advanced-properties check is made, so the result does not depend on that setting.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

/**
 * Selects invoke steps of type task or manual for the participant section.
 */
public class ParticipantFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        boolean show = false;
        if( toTest instanceof InvokeStepPart ) {
            Object model = ((AbstractEditPart)toTest).getModel();
            // A model that is not an IInvokeStep is rejected before the cast.
            if( ! (model instanceof IInvokeStep) ) {
                return false;
            }
            IInvokeStep invokeStep = (IInvokeStep)model;
            IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
            // The constants are on the left of equals, so a null invoke type gives false rather
            // than an exception.
            if( IInvokeStep.InvokeType.TASK.equals(invokeType) || IInvokeStep.InvokeType.MANUAL.equals(invokeType)) {
                show = true;
            }
        }
        return show;
    }
}
