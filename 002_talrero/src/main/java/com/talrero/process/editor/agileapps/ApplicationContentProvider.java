package com.talrero.process.editor.agileapps;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the applications of the application combo; the input is the list of applications.
 */
public class ApplicationContentProvider implements IStructuredContentProvider {

	/**
	 * Any input other than a List, including null, leaves the combo empty.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
