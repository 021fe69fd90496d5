// Stand-in for the vendor's com.softwareag.is.ui.jmstriggereditor.dialog.AliasPickerDialog: a dialog
// listing JMS connection aliases in a table, one row of strings per alias; OK answers the selected
// row.
package com.softwareag.is.ui.jmstriggereditor.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AliasPickerDialog extends Dialog {

    private final String title;
    private final String[][] aliasData;
    private final String labelText;
    private final String[] columnNames;
    private Table table;
    private String[] selectedItem;

    public AliasPickerDialog(Shell parentShell, String title, String[][] aliasData, String labelText, String[] columnNames) {
        super(parentShell);
        this.title = title;
        this.aliasData = aliasData;
        this.labelText = labelText;
        this.columnNames = columnNames;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        new Label(composite, SWT.NONE).setText(labelText);
        table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        table.setLayoutData(data);
        for (String name : columnNames) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(name);
            column.setWidth(150);
        }
        if (aliasData != null) {
            for (String[] row : aliasData) {
                TableItem item = new TableItem(table, SWT.NONE);
                for (int i = 0; i < columnNames.length && i < row.length; i++) {
                    item.setText(i, row[i] == null ? "" : row[i]); //$NON-NLS-1$
                }
                item.setData(row);
            }
        }
        return composite;
    }

    protected void okPressed() {
        int index = table.getSelectionIndex();
        selectedItem = index < 0 ? null : (String[]) table.getItem(index).getData();
        super.okPressed();
    }

    protected void cancelPressed() {
        selectedItem = null;
        super.cancelPressed();
    }

    /** The values of the selected alias row, or null when none was chosen. */
    public String[] getSelectedItem() {
        return selectedItem;
    }
}
