/*
 * Supplies label text for viewer elements, showing a step's unique name instead of its plain name
 * and falling back to the default label provider for anything else.
 */
package com.talrero.process.editor;

import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * ILabelProvider to display unique names in editparts
 * 
 */
public class UniqueStepNameProvider extends LabelProvider {

    /** {@inheritDoc}*/
    @Override
    public String getText(Object element) {
        if (element != null && element instanceof IStep) {
            return ((IStep) element).getUniqueName();
        }
        return super.getText(element);
    }

}
