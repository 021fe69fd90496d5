/*
 * Accepts two kinds of part when advanced properties are shown: none-event parts other than end
 * events, and invoke parts whose model is a send step. Everything else is rejected.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.NoneEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.IFilter;

public class ProtocolPropertiesFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        if (toTest instanceof NoneEventStepEditPart) {
            IStep testStep = ((NoneEventStepEditPart) toTest).getStepModel();
            // An end none-event does not return here. It falls through to the invoke test, which
            // it cannot match, and ends at false.
            if (testStep instanceof INoneEventStep && !((INoneEventStep) testStep).getEventType().equals(IEvent.EventType.END))
                return ProcessEditorUtils.shouldShowAdvancedProperties();
        }

        if (toTest instanceof InvokeStepPart) {
            // The model is cast to IInvokeStep before the send-step test, so an invoke part's
            // model must be an invoke step.
            IInvokeStep step = (IInvokeStep) (((InvokeStepPart) toTest).getModel());
            if (step instanceof IInvokeSendStep)
                return ProcessEditorUtils.shouldShowAdvancedProperties();
        }
        return false;
    }

}
