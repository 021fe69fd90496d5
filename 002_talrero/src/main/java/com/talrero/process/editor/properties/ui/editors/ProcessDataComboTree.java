package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.widgets.ComboTree;
import com.talrero.process.model.IStep;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Combo tree over the process data a step can use: the tree input is the step and the items are
 * labelled by ProcessDataTreeLabelProvider. A validator, when set, is asked before a chosen item
 * is accepted; a refused item is reported and the earlier choice stays.
 */
public class ProcessDataComboTree extends ComboTree {

	private IComboTreeSelectionValidator validator;

	public ProcessDataComboTree(Composite parent, int style, IStep step, IStructuredContentProvider contentProvider) {
		// The step is passed as the tree input, so the content provider receives the step as its
		// root.
		super(parent, style, contentProvider, new ProcessDataTreeLabelProvider(), step);
	}

	/**
	 * With the full field path on, choosing an item shows its path from the top data item, e.g.
	 * "order/items/id"; otherwise only the field name.
	 */
	public void setUseFullFieldPath(boolean useFullFieldPath) {
		// A null separator turns the path off, leaving only the item's own name.
		setTreePathSeparator(useFullFieldPath ? "/" : null); //$NON-NLS-1$
	}

	public void setValidator(IComboTreeSelectionValidator validator) {
		this.validator = validator;
	}

	public void deselectAll() {
		clearSelection();
	}

	@Override
	protected boolean accept(TreeItem item) {
		if (validator == null) {
			return true;
		}
		// A null message means the item is valid. Any other message is shown to the user as the
		// reason for refusing it.
		String message = validator.isValid(item);
		if (message == null) {
			return true;
		}
		// The drop-down is closed first so the error dialog is not hidden behind it.
		dropDown(false);
		MessageDialog.openError(getShell(), Messages.getString("ProcessDataComboTree.invalidSelection.title"), message); //$NON-NLS-1$
		// Refusing the item keeps the earlier choice in the field.
		return false;
	}
}
