package com.talrero.process.editor.properties.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the join condition tokens of the transitions combo; the input is the token array.
 */
public class JoinConditionContentProvider implements IStructuredContentProvider {

    /**
     * Any other input, null included, gives an empty combo.
     */
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof JoinConditionToken[]) {
            // The viewer gets the input array itself, not a copy.
            return (JoinConditionToken[]) inputElement;
        }
        return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
