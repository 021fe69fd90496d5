package com.talrero.process.editor.properties.ui;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a join condition token by its localized expression, e.g. "Transition From-Approve".
 */
public class JoinConditionLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof JoinConditionToken) {
            return ((JoinConditionToken) element).getLocalizedExpression();
        }
        // Any other element falls back to LabelProvider, which shows its toString(), or "" for
        // null.
        return super.getText(element);
    }
}
