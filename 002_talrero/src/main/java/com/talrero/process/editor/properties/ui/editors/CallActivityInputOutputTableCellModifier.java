/*
 * Edits a table of logical data items that are the inputs or outputs of a call activity; isInput
 * chooses which. The column is found by the property's position in the column names: 0 is the
 * name, 1 the type, 2 whether the item is a list, 3 the description. getValue feeds each cell
 * editor from the row's ILogicalDataItem. modify writes back through the TableItem's data and then
 * refreshes the viewer. Setting a name in column 0 is also what registers the item with the
 * diagram.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.core.util.StringUtils;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ILogicalDataItem;

import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class CallActivityInputOutputTableCellModifier implements ICellModifier {

	private TableViewer tableViewer;

	private IBusinessProcessDiagram bpd;
	
	/**
	 * Chooses whether a newly named item goes to addInputLogicalData or addOutputLogicalData.
	 */
	private boolean isInput = true;

	/**
	 * The index of a property in this list is the column number used by both switches; a property
	 * not in the list gives -1, so nothing is read or changed.
	 */
	List columnNames;

	public CallActivityInputOutputTableCellModifier(
			TableViewer tableViewer,
			List columnHeaders, IBusinessProcessDiagram bpd, boolean isInput) {
		this.tableViewer = tableViewer;
		this.columnNames = columnHeaders;
		this.bpd = bpd;
		this.isInput = isInput;
	}

	
	public boolean canModify(Object element, String property) {
		return true;
	}

	
	public Object getValue(Object element, String property) {
				
		if (element instanceof ILogicalDataItem) {
			// Get the selected row, then the selected column
			ILogicalDataItem dataItem = (ILogicalDataItem) element;
			int colIdx = columnNames.indexOf(property);
			switch (colIdx) {
			case 0:
				return dataItem.getDisplayName();
			case 1:
				// Returns the type's enum ordinal, which serves as the selected index for the type
				// editor.
				return DataTypeEnum.forWmISType(dataItem.getType()).ordinal();
			case 2:
				// getDimension is used as an index into DimensionEnum.values(), and the result
				// becomes a Boolean for a checkbox-style editor.
				if (ILogicalDataItem.DimensionEnum.values()[dataItem.getDimension()] == ILogicalDataItem.DimensionEnum.LIST)
					return new Boolean(true);
				else
					return new Boolean(false);
			case 3:
				return dataItem.getDescription();  
			}
		}
		return null;
	}

	
	public void modify(Object element, String property, Object value) {
		// modify receives the TableItem rather than the row, so the ILogicalDataItem is taken from
		// its data.
		if (element instanceof TableItem) {
			// get the selected rows data
			ILogicalDataItem dataItem = (ILogicalDataItem) ((TableItem) element)
					.getData();

			// Determine the column
			int colIdx = columnNames.indexOf(property);
			switch (colIdx) {
			case 0:
				// Entering a name both names the item and adds it to the diagram; column 1 has no
				// case, so type edits are not written back.
				addNewDataItem((String) value, dataItem);
				break;
			case 2:
				// The value is unboxed, so column 2's editor must supply a Boolean.
				if ((Boolean)value) { 
					dataItem.setDimension(ILogicalDataItem.DimensionEnum.LIST);
                }
				else {
					dataItem.setDimension(ILogicalDataItem.DimensionEnum.SINGLE);
                }
				break;
			case 3:
				// A null description is stored as the empty string.
				if (value != null) { 
					dataItem.setDescription(value.toString());
                }
				else {
					dataItem.setDescription("");//$NON-NLS-1$
                }
				break;
			}
			tableViewer.refresh();
		}
	}

	/**
	 * Names the given logical data item and adds it to the diagram as input or output data
	 * @param displayName The display name of the data item
	 * @param newDataItem Logical data item
	 */
	private void addNewDataItem(String displayName, ILogicalDataItem newDataItem) {
		// Does nothing for a null or empty name or a null item; otherwise the item is added to the
		// diagram's items and then to its input or output list.
		if (StringUtils.neitherNullNorEmpty(displayName) && newDataItem != null) {
			newDataItem.setLogicalDataItemName(displayName);
			bpd.addLogicalDataItem(newDataItem);
			if (isInput) {
				bpd.addInputLogicalData(newDataItem);
			} else {
				bpd.addOutputLogicalData(newDataItem);
			}
		}		
	}
}
