package com.talrero.widgets;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the shared list widgets of the property sections and dialogs.
 */
public class WidgetFactory {

    private WidgetFactory() {
    }

    /**
     * A bordered, scrollable multi-selection list over the given elements.
     */
    public static ListWidget createList(Composite parent, List<?> elements) {
        // MULTI lets several elements be selected at once; both scroll bars appear when content
        // overflows.
        return new ListWidget(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL, elements);
    }
}
