// Stand-in for the vendor's com.softwareag.is.ui.editor.editabletableviewer.TableDataList: the rows
// of an editable table, each an array of cell values.
package com.softwareag.is.ui.editor.editabletableviewer;

import java.util.ArrayList;
import java.util.List;

public class TableDataList {

    private final List<Object[]> rows = new ArrayList<Object[]>();

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public List<Object[]> getData() {
        return rows;
    }

    public int getSize() {
        return rows.size();
    }
}
