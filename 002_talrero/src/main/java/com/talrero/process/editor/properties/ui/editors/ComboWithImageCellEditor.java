/*
 * Provides a table cell editor built on an ImageCombo, whose value is the Integer index of the
 * chosen item. Items, with optional images taken by the same index, fill the combo through
 * setItems and populateComboBoxItems. The selection field tracks the combo, and doGetValue boxes
 * it. Enter, Tab and focus loss all commit through applyAndDeactivate, which validates, sets an
 * error message, fires apply and deactivates. Esc cancels.
 */
package com.talrero.process.editor.properties.ui.editors;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboWithImageCellEditor extends CellEditor {
	private String[] items;

	private Image[] images; 
	
	/**
	 * Index of the chosen item, returned by doGetValue; -1 when the combo has no selection.
	 */
	int selection;

	private ImageCombo comboBox;

	public ComboWithImageCellEditor(Composite parent, String[] items) {
		super(parent, SWT.NONE);
		setItems(items, null);
	}

	public ComboWithImageCellEditor(Composite parent, String[] items,
			Image[] images) {
		super(parent, SWT.NONE);
		setItems(items, images);
	}

	protected void doSetValue(Object value) {
		// The value must be an Integer and the control must exist; otherwise the assertion fails.
		Assert.isTrue(comboBox != null && (value instanceof Integer));
		selection = ((Integer) value).intValue();
		comboBox.select(selection);
	}

	protected Control createControl(Composite parent) {
		comboBox = new ImageCombo(parent, getStyle());
		comboBox.setFont(parent.getFont());

		comboBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Key presses are routed to keyReleaseOccured, so Esc and Tab act as soon as the
				// key goes down.
				ComboWithImageCellEditor.this.keyReleaseOccured(e);
			}
		});
		
		comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent event) {
				// Default selection, such as Enter, commits the value.
				applyAndDeactivate();
			}
			
			public void widgetSelected(SelectionEvent event){
				selection = comboBox.getSelectionIndex();
			}
		});
		
		comboBox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE
						|| e.detail == SWT.TRAVERSE_RETURN) {
					// Cancels SWT's Escape and Return traversal so these keys stay with the combo
					// and its listeners.
					e.doit = false;
				}
			}
		});

		comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				ComboWithImageCellEditor.this.focusLost();
			}
		});
		return comboBox;
	}

	/*
	 * (non-Javadoc) Method declared in CellEditor.
	 */
	protected void doSetFocus() {
		comboBox.setFocus();
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	public LayoutData getLayoutData() {
		LayoutData layoutData = super.getLayoutData();
		if ((comboBox == null) || comboBox.isDisposed()) {
			// Without a live control, the minimum width falls back to 60 pixels.
			layoutData.minimumWidth = 60;
		} else {
			// make the comboBox long enough to show a few entries
			GC gc = new GC(comboBox);
			// Ten average characters plus 10 pixels; e.g. an average width of 7 gives 80. The GC
			// is disposed right after measuring.
			layoutData.minimumWidth = (gc.getFontMetrics()
					.getAverageCharWidth() * 10) + 10;
			gc.dispose();
		}
		return layoutData;
	}

	/**
	 * Returns the list of choices for the combo box
	 * 
	 * @return the list of choices for the combo box
	 */
	public String[] getItems() {
		return this.items;
	}

	/**
	 * Sets the list of choices for the combo box
	 * 
	 * @param items
	 *            the list of choices for the combo box
	 */
	public void setItems(String[] items, Image[] images) {
		// images may be null; when given, it needs an entry for each item, since it is read by the
		// same index.
		Assert.isNotNull(items);
		this.items = items;
		this.images = images;
		populateComboBoxItems();
	}

	/**
	 * Add the items to the combo box
	 */
	private void populateComboBoxItems() {
		// Does nothing until the control exists; refilling clears the old entries first.
		if (comboBox != null && items != null) {
			comboBox.removeAll();
			if (images == null) {
				for (int i = 0; i < items.length; i++) {
					comboBox.add(items[i], null, i);
				}
			} else {
				for (int i = 0; i < items.length; i++) {
					comboBox.add(items[i], images[i], i);
				}
			}
			setValueValid(true); // clear error message
			// After refilling, the value resets to the first item.
			selection = 0;
		}
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	protected void focusLost() {
		// Focus loss commits only while the editor is active.
		if (isActivated()) {
			applyAndDeactivate();
		}
	}

	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Esc cancels without applying; Tab commits the current choice.
		if (keyEvent.character == '\u001B') { // ESC
			fireCancelEditor();
		} else if (keyEvent.character == '\t') { // tab
			applyAndDeactivate();
		}
	}

	/**
	 * Apply the current value and deactivate the cell editor
	 */
	private void applyAndDeactivate() {
		// Re-reads the index because the combo may have changed without a selection event.
		selection = comboBox.getSelectionIndex();
		Object newValue = doGetValue();
		markDirty();
		boolean isValid = isCorrect(newValue);
		setValueValid(isValid);
		if (!isValid) {
			// The error message's placeholder takes the selected item's text, or the combo's raw
			// text when the index is out of range, e.g. -1.
			if (items.length > 0 && selection >= 0 && selection < items.length) {
				setErrorMessage(MessageFormat.format(getErrorMessage(),
						new Object[] { items[selection] }));
			} else {
				setErrorMessage(MessageFormat.format(getErrorMessage(),
						new Object[] { comboBox.getText() }));
			}
		}
		// The value is applied whether or not it was valid; validity is recorded by setValueValid.
		fireApplyEditorValue();
		deactivate();
	}

	public Control getControl() {
		return comboBox;
	}

	protected Object doGetValue() {
		return new Integer(selection);
	}
}
