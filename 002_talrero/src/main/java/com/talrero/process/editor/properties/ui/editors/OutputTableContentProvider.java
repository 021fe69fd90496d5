package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.model.IBusinessProcessDiagram;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the rows of the output table: the output data items of the process, read from the
 * diagram on every refresh.
 */
public class OutputTableContentProvider implements IStructuredContentProvider {

    private IBusinessProcessDiagram bpd;

    public OutputTableContentProvider(IBusinessProcessDiagram bpd) {
        this.bpd = bpd;
    }

    public Object[] getElements(Object inputElement) {
        // A null diagram or list gives an empty table. The list is read again on every refresh and
        // the viewer input is not used.
        if (bpd == null || bpd.listOutputLogicalData() == null) {
            return new Object[0];
        }
        return bpd.listOutputLogicalData().toArray();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
