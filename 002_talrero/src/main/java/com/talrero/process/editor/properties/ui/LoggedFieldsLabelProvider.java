/*
 * Supplies the text and icons for a two-column table of logged fields. Column 0 shows an icon and
 * a name, and column 1 shows the alias of data-item wrappers. Icons come from the inherited tree
 * label provider, so the table shows the same images as the data tree.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.properties.ui.editors.ProcessDataTreeLabelProvider;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.properties.util.LoggedFields;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class LoggedFieldsLabelProvider extends ProcessDataTreeLabelProvider implements ITableLabelProvider {

	/**
	 * Only data-item wrappers in column 0 get an image, taken from the inherited getImage. Any
	 * other element or column returns null, so that cell shows no icon.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		IDataItemWrapper dataItem = null;
		
		if (element instanceof IDataItemWrapper) {
			dataItem = (IDataItemWrapper)element;
		}
		
        if (dataItem != null) {
        	
            switch (columnIndex) {
            	
                case 0: return getImage(element);
                
                default:
                    break;
            }
        }
        return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		// In column 0 the checks run in order: LoggedFields first, then ILogicalDataItem, then
		// IDataItemWrapper. An element that matches more than one of these gets the first match.
		// An unmatched element breaks out and gets null.
		switch (columnIndex) {
        case 0:
            if (element instanceof LoggedFields) {
            	return ((LoggedFields) element).getLcalizedStrType();
            } else if (element instanceof ILogicalDataItem) {
            	return((ILogicalDataItem) element).getDisplayName();
            } else if (element instanceof IDataItemWrapper) {
            	return ((IDataItemWrapper) element).getFieldName();
            }
            break;
        case 1:
        	// Column 1 never returns null: a missing alias, or an element that is not a wrapper,
        	// gives an empty string. Other columns fall through to null.
        	if (element instanceof IDataItemWrapper) {
        		String alias = ((IDataItemWrapper) element).getAlias();
            	return alias==null?"":alias; //$NON-NLS-1$
        	}
        	return "";
        default:
            break;
        }
        return null;
	}

}
