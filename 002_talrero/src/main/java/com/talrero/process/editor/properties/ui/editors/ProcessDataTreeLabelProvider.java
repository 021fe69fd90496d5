/*
 * Labels the nodes of the process data tree: icons come from DataTypeEnum by data type, text from
 * the display name or field name. Logical data items and data item wrappers are handled, and any
 * other element gets no image and no text. It keeps no state and ignores listeners.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ProcessDataTreeLabelProvider implements ILabelProvider {
	
		@Override
		public Image getImage(Object element) {

			if (element instanceof ILogicalDataItem) {
				ILogicalDataItem dm = (ILogicalDataItem) element;
				return DataTypeEnum.iconForWmISType(dm.getType());
	            
			} else if (element instanceof IDataItemWrapper) {
				// Any dimension above zero uses the two-argument icon lookup with true, the
				// variant chosen for multi-valued fields.
				if (((IDataItemWrapper) element).getFieldDimension() > 0) {
					return DataTypeEnum.iconForWmISType(((IDataItemWrapper) element).getFieldType(), true);
				} else {
					return DataTypeEnum.iconForWmISType(((IDataItemWrapper) element).getFieldType());
				}
			}
			return null;
		}
		
		@Override
		public String getText(Object element) {
			
			if (element instanceof ILogicalDataItem) {
				return ((ILogicalDataItem) element).getDisplayName();
			} else if (element instanceof IDataItemWrapper){

				// Wrappers are labelled by field name, not by the display name of their data item,
				// which field children share with their parent.
				return ((IDataItemWrapper)element).getFieldName();
				
			}
			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			// do nothing
		}

		@Override
		public void dispose() {
			// do nothing
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// do nothing
		}

}
