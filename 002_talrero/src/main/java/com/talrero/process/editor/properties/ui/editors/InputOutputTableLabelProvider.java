/*
 * Supplies each column's text and icon for ILogicalDataItem rows. Any other element, or an
 * unhandled column, gets no image and empty text.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.model.ILogicalDataItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class InputOutputTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	public Image getColumnImage(Object element, int columnIndex) {
		ILogicalDataItem dataItem = null;
		if(element instanceof ILogicalDataItem) {
			dataItem = (ILogicalDataItem) element;
		}
		if (dataItem != null) {
			switch (columnIndex) {
			case 1:
				// getDimension is used as an ordinal into DimensionEnum, and LIST selects the list
				// variant of the type icon.
				if (ILogicalDataItem.DimensionEnum.values()[dataItem.getDimension()] == ILogicalDataItem.DimensionEnum.LIST)
					return DataTypeEnum.iconForWmISType(dataItem.getType(),true);
				else
					return DataTypeEnum.iconForWmISType(dataItem.getType());
			case 2:				
				// Column 2 has no text, only a checked or unchecked image acting as a checkbox,
				// checked for LIST items.
				if (ILogicalDataItem.DimensionEnum.values()[dataItem.getDimension()] == ILogicalDataItem.DimensionEnum.LIST)
					return ProcessEditorPlugin.getDefault().getImage("checked.gif");
				else
					return ProcessEditorPlugin.getDefault().getImage("unchecked.gif");
			default:
			}
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ILogicalDataItem dataItem = null;
		if(element instanceof ILogicalDataItem) {
			dataItem = (ILogicalDataItem) element;
		}
		if (dataItem != null) {
			switch (columnIndex) {
			case 0:
				return dataItem.getDisplayName();
			case 1:
			    // Document types show the local part of their type name, and others show
			    // DataTypeEnum's string form.
			    if (WmISTypes.isISDocumentType(dataItem.getType())) {
			        return dataItem.getType().getLocalPart();
			    } else {
			        return DataTypeEnum.forWmISType(dataItem.getType()).toString();
			    }
			case 3:
				return dataItem.getDescription();
			default:
			}
		}
		return "";
	}
}
