/*
 * Edits a process-data value in a table or tree cell through a ProcessDataComboTree, a combo whose
 * drop-down lists the data reachable from one step. The constructor stores the step and content
 * provider before calling create, because createControl builds the combo from them. The edited
 * value is the TreeItem kept in selection: setValue and tree selection events write it, and
 * doGetValue returns it. Default selection and focus loss both go through
 * applyEditorValueAndDeactivate, which checks the value, fires the apply event and deactivates the
 * editor.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.model.IStep;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class ProcessDataComboBoxTreeCellEditor extends CellEditor {

	/**
	 * Created by createControl during construction, so it is non-null once the constructor
	 * returns.
	 */
	private ProcessDataComboTree comboTree;
	private IStep step;
    /**
     * Current value; null when the cell holds hand-typed text rather than a chosen item.
     */
    private TreeItem selection;
    private IStructuredContentProvider contentProvider; 
    
    public ProcessDataComboBoxTreeCellEditor(Composite parent, IStep step, IStructuredContentProvider contentProvider) {
		super();
		this.step = step;
		// A null provider falls back to the default tree content provider, which lists the
		// upstream data of the step.
		if (contentProvider != null) {
			this.contentProvider = contentProvider;
		} else {
			this.contentProvider = new ProcessDataTreeContentProvider();
		}		
		// Must come after the fields are set: create calls createControl, which passes step and
		// contentProvider to the combo.
		super.create(parent);
	}
    
	@Override
	protected void doSetValue(Object value) {
		// A null value leaves both the selection and the combo text unchanged.
		if (value != null) {
			if (value instanceof TreeItem) {
				selection = (TreeItem) value;
				comboTree.select(selection);
			} else {
				// the value can be hand set string
				selection = null;
				comboTree.clearSelection();
				comboTree.setText(value.toString());
			}
		}
	}

	/**
	 * Creates the controls used to show the object data that is being edited
	 */
	@Override
	protected Control createControl(Composite parent) {
		comboTree = new ProcessDataComboTree(parent, SWT.NONE, step, contentProvider);
		comboTree.setFont(parent.getFont());
		
		comboTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Forwards key presses to the inherited JFace handler, which treats Return as
				// apply and Escape as cancel.
				keyReleaseOccured(e);
			}
		});
		comboTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				selection = comboTree.getSelection();
			}
		});
		comboTree.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Vetoing traversal for Escape and Return keeps these keys from moving focus out
				// of the combo, so they reach the key listener instead.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		comboTree.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				ProcessDataComboBoxTreeCellEditor.this.focusLost();
			}
		});

		return comboTree;
	}

	/**
	 * Applies the current value and deactivates the cell editor
	 */
	void applyEditorValueAndDeactivate() {
		// In a read-only combo the value is read from the tree selection and checked with
		// isCorrect; the editable case only reconciles typed text with the selection.
		if (!comboTree.getEditable()) {
			// We must set the selection before getting the value
			selection = comboTree.getSelection(); 
			Object newValue = doGetValue();
			markDirty();
			boolean isValid = isCorrect(newValue);
			setValueValid(isValid);

			if (!isValid) {
				boolean itemFound = false;
				TreeItem[] items = comboTree.getItems();
				for (int i = 0; i < items.length; i++) {
					// On failure the error message pattern is formatted with the matching item if
					// the selection is among getItems, otherwise with the combo's text.
					if (items[i].equals(selection)) {
						setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] {items[i]}));
						itemFound = true;
						break;
					}
				}
				if (!itemFound) {
					setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] {comboTree.getText()}));
				}
			}
		} else {
			// Text that no longer matches the selected item's text drops the selection, so
			// doGetValue then reports null instead of a stale item.
			if(comboTree.getSelection() == null || !comboTree.getText().equals(comboTree.getSelection().getText())){
				selection = null;
				comboTree.deselectAll();
				comboTree.setText(comboTree.getText());
			}
		}
		// Runs in both combo modes, so listeners receive the apply event before the editor
		// deactivates.
		fireApplyEditorValue();
		deactivate();
	}

	/**	 
	 * Handles a <code>FocusLost</code> event that 
	 * occurred in this cell editor.
	 * <p>The default implementation of this framework method
	 * applies the current value to the cell editor's model.</p>
	 */

	protected void focusLost() {
		applyEditorValueAndDeactivate();
	}

	/*
	 * Return the currently selected combo item.  We use a TreeItem
	 * to retain parent - child relationship
	 */
	@Override
	protected Object doGetValue() {
		return selection;
	}	

	@Override
	protected void doSetFocus() {
		comboTree.setFocus();
	}

	@Override 
	public Control getControl() {
		return comboTree;
	}
	

}
