/*
 * Supplies the rows of an IWmExpression to a structured viewer. The model given to the constructor
 * is replaced by any input the viewer sets, and getElements returns that model's rows, or an empty
 * array when there is no model.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.model.IWmExpression;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ConditionEditorContentProvider implements
		IStructuredContentProvider {

	private IWmExpression model;
	
	public ConditionEditorContentProvider(IWmExpression tableModel) {
		model = tableModel;
	}
	
	public Object[] getElements(Object inputElement) {
		// Return the elements of the TableModel in an array
		
		if(inputElement instanceof IWmExpression)
			model = (IWmExpression)inputElement;
		
		if(model != null){
			return model.getTableRowsAsArray();
		} 
		return new Object[]{};
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		model = (IWmExpression) newInput;
	}

}
