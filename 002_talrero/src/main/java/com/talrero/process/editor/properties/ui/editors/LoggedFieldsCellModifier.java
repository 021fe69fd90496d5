/*
 * Edits the alias column of logged-field tree rows in a JFace tree viewer. getValue returns a
 * cell's current value by column position. modify writes a new alias into the row's
 * IDataItemWrapper, updates the tree item's text and marks the workbench part's document dirty,
 * then copies the alias onto the matching wrapper held by the logged-fields property section.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.properties.ui.LoggedFieldsPropertySection;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.properties.util.LoggedFieldUtils;

import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

public class LoggedFieldsCellModifier implements ICellModifier {

	// The list of column names in the tree
	List columnNames;

	private TreeViewer treeViewer;
	private IWorkbenchPart workBenchPart;

	private LoggedFieldsPropertySection loggedFieldsPropertySection = null;

	/**
	 * Constructor
	 */
	public LoggedFieldsCellModifier(List columnNames, TreeViewer treeViewer,
			IWorkbenchPart part, LoggedFieldsPropertySection propertySection) {
		this.columnNames = columnNames;
		this.treeViewer = treeViewer;
		this.workBenchPart =  part;
		this.loggedFieldsPropertySection = propertySection;
	}

	/**
	 * @see ICellModifier#canModify(Object, String)
	 */
	public boolean canModify(Object element, String property) {

		// Every cell reports as editable; only column 1 is actually written back in modify.
		return true;

	}

	/**
	 * @see ICellModifier#getValue(Object, String)
	 */
	public Object getValue(Object element, String property) {

		if (element instanceof IDataItemWrapper) {
			IDataItemWrapper dataItemWrapper = (IDataItemWrapper) element;
			// A property not in columnNames gives index -1, which matches no case, so null is
			// returned.
			int colIdx = columnNames.indexOf(property);
			switch (colIdx) {
			case 0:
				return -1;
			case 1:
				return dataItemWrapper.getAlias();
			}
		}

		return null;

	}

	/**
	 * @see ICellModifier#modify(Object, String, Object)
	 */
	public void modify(Object element, String property, Object value) {
		// The element arrives here as a TreeItem rather than the model element, so the wrapper is
		// read from the item's data.
		if (element instanceof TreeItem) {

			TreeItem item = (TreeItem) element;

			IDataItemWrapper dataItemWrapper = (IDataItemWrapper) ((TreeItem) element)
					.getData();

			int colIdx = columnNames.indexOf(property);
			switch (colIdx) {
			case 1:
				dataItemWrapper.setAlias((String) value);
				item.setText(1, (String) value);
				LoggedFieldUtils.setDocAsDirty(workBenchPart);
				((TreeItem) element).setData(dataItemWrapper);
				
				modifyLogggedField(dataItemWrapper);
				
				break;

			}
		}
	}

	/**
	 * Keeps the property section's logged copy in step with the edited alias; it does nothing when
	 * either argument is null or no matching logged item is found.
	 */
	private void modifyLogggedField(IDataItemWrapper dataItemWrapper) {
		
		if (dataItemWrapper == null || loggedFieldsPropertySection == null )
			return;
		
		IDataItemWrapper loggedFieldDataItemWrapper = loggedFieldsPropertySection.getLoggedDataItem(dataItemWrapper);
				
		if (loggedFieldDataItemWrapper != null) {
			loggedFieldDataItemWrapper.setAlias(dataItemWrapper.getAlias());
		}
	}


}
