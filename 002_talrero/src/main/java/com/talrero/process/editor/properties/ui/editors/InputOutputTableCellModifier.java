/*
 * Lets a JFace table viewer edit ILogicalDataItem rows. getValue gives each cell editor its
 * column's current value, and modify writes edits back and refreshes the viewer. Columns are found
 * by the property's position in columnNames, which must follow the table's column order.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.model.ILogicalDataItem;

import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class InputOutputTableCellModifier implements ICellModifier {
	List columnNames;
	private TableViewer tableViewer;

	public InputOutputTableCellModifier(TableViewer table, List columnNames) {
	   this.tableViewer = table;
	   this.columnNames = columnNames;
	}

	public boolean canModify(Object element, String property) {
		return true;
	}

	public Object getValue(Object element, String property) {
		
		if (element instanceof ILogicalDataItem) {
			ILogicalDataItem dataItem = (ILogicalDataItem)element;
			// A property not in columnNames gives -1, falls to default and returns null.
			int colIdx = columnNames.indexOf(property);
			switch (colIdx) {
			case 0:
				// Column 0 yields the display name's position among the combo editor's items, or
				// -1 if absent.
				ComboWithImageCellEditor cbce = (ComboWithImageCellEditor)tableViewer.getCellEditors()[0];
				String [] theStrings = cbce.getItems();
				
				for (int i=0; i<theStrings.length;i++) {
					String currentString = theStrings[i];
					if (currentString.equals(dataItem.getDisplayName()))
						return new Integer(i);
				}				
				return -1;
			case 1:
				return (DataTypeEnum.forWmISType(dataItem.getType()).ordinal());
			case 2:
				if (ILogicalDataItem.DimensionEnum.values()[dataItem.getDimension()] == ILogicalDataItem.DimensionEnum.LIST)
					return new Boolean(true);
				return new Boolean(false);
			case 3:
				return dataItem.getDescription();
			default:				
			}
		}
		return null;
	}

	public void modify(Object element, String property, Object value) {
		
		// modify receives the TableItem, so the model row is taken from its data. Only columns 2
		// and 3 are written.
		if (element instanceof TableItem) {
			TableItem item = (TableItem)element;
			ILogicalDataItem dataItem = (ILogicalDataItem)(item.getData());   	
			int colIdx = columnNames.indexOf(property);
			switch (colIdx) {
			case 2:
				if (((Boolean)(value)).booleanValue()) {
					dataItem.setDimension(ILogicalDataItem.DimensionEnum.LIST);
				} else {
					dataItem.setDimension(ILogicalDataItem.DimensionEnum.SINGLE);
				}
				break;
			case 3:
				// A null edit clears the description to an empty string.
				if (value != null)
					dataItem.setDescription(value.toString());
				else dataItem.setDescription("");
				break;
			default:
			}
			tableViewer.refresh();   
		}
	}	
}
