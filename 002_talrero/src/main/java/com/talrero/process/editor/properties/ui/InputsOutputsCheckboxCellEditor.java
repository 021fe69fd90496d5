/*
 * A checkbox cell editor whose control is its own SWT check button, centered in the parent by a
 * single-column grid layout; value handling is inherited from CheckboxCellEditor.
 */
package com.talrero.process.editor.properties.ui;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * CheckboxCell Editor to display Checkbox for along with Inputs and Outputs Property Field
 */
public class InputsOutputsCheckboxCellEditor extends CheckboxCellEditor{

    /**
     * Created by createControl and returned as the editor's control.
     */
    private Button checkbox;

    public InputsOutputsCheckboxCellEditor(Composite parent) {
        super(parent, SWT.NONE);
    }

    @Override
    protected Control createControl(Composite parent) {
        // Replaces the parent's layout with a one-column GridLayout so the checkbox can be
        // centered.
        parent.setLayout(new GridLayout());

        checkbox = new Button(parent, SWT.CHECK);
        checkbox.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        return checkbox;
    }

    @Override
    protected void doSetValue(Object value) {
        // Delegates unchanged to CheckboxCellEditor.
        super.doSetValue(value);
    }
}
