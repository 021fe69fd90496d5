/*
 * Lets the name column of a documentation property table be edited. canModify blocks default
 * properties, getValue gives the editor the property's name, and modify writes the edited value
 * back to the row's IDocumentationProperty and to the table item's text.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.model.IDocumentationProperty;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class DocumentationPropertyCellModifier implements ICellModifier {

	public DocumentationPropertyCellModifier() {
		super();
	}

	@Override
	public boolean canModify(Object element, String property) {
		// Default documentation properties are read-only, and elements of any other type are
		// reported as editable.
		if(element instanceof IDocumentationProperty) { 
			IDocumentationProperty aDoc = (IDocumentationProperty)element;
			if (aDoc.isDefault()) {
				return false;
			} else {
				return true;
			}
		} 
		return true;
	}

	@Override
	public Object getValue(Object element, String property) {
		if(element instanceof IDocumentationProperty) {
			return ((IDocumentationProperty)element).getName();
		}
		return null;
	}

	@Override
	public void modify(Object element, String property, Object value) {
		// JFace passes the table item here rather than the model element, so the property is taken
		// from the item's data.
		if(element instanceof TableItem) {
			
			Object data = ((TableItem)element).getData();						
			if (data instanceof IDocumentationProperty) {					
				((IDocumentationProperty)data).setName((value.toString()));
				((TableItem)element).setText(value.toString());
			}
		}
	}

	
}
