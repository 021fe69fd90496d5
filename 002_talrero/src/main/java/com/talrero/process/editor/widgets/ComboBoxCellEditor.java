package com.talrero.process.editor.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Cell editor whose control is a CCombo of the given items; its value is the selected index.
 */
public class ComboBoxCellEditor extends org.eclipse.jface.viewers.ComboBoxCellEditor {

    /**
     * The order of the items fixes the indices used as the editor's value.
     */
    public ComboBoxCellEditor(Composite parent, String[] items) {
        super(parent, items);
    }
}
