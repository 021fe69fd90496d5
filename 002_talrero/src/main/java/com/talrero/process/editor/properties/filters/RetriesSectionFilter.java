/*
 * Accepts step parts when advanced properties are shown, except timer and error event parts and
 * invoke steps of EMPTY or MANUAL type. Non-step objects are rejected without consulting the
 * setting.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ErrorEventStepEditPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.TimerEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

public class RetriesSectionFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {

        if (toTest instanceof AbstractStepPart) {
            // Timer and error event parts are excluded by their part class alone, before their
            // model is looked at.
            if (toTest instanceof TimerEventStepEditPart || toTest instanceof ErrorEventStepEditPart) {
                return false;
            } else if (toTest instanceof InvokeStepPart) {
                // The step model is cast to IInvokeStep. Any invoke type other than EMPTY or
                // MANUAL, for example TASK, reaches the settings check.
                IInvokeStep.InvokeType invokeType = ((IInvokeStep) ((InvokeStepPart) toTest).getStepModel())
                        .getInvokeType();
                if (invokeType.equals(IInvokeStep.InvokeType.EMPTY)
                        || invokeType.equals(IInvokeStep.InvokeType.MANUAL)) {
                    return false;
                }

            }
            return ProcessEditorUtils.shouldShowAdvancedProperties();

        }
        return false;
    }

}
