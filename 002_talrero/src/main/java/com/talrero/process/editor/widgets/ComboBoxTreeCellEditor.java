/*
 * Edits a cell through a ComboTree filled from a content provider and a label provider, holding
 * the edited value as a TreeItem in selection. doSetValue loads a value into the combo.
 * applyEditorValueAndDeactivate copies the combo's selection back, validates it, fires apply and
 * deactivates. A default selection, a valid selection, Tab or focus loss commits, and Escape
 * cancels.
 */
package com.talrero.process.editor.widgets;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class ComboBoxTreeCellEditor extends CellEditor {

    /**
     * Value returned by doGetValue; null after doSetValue receives a non-TreeItem value.
     */
    private TreeItem selection;
    ComboTree comboBox;
    private IStructuredContentProvider contentProvider;
    private ILabelProvider labelProvider;

    private final static int defaultStyle = SWT.NONE;

    /**
     * The superclass constructor builds the control at once, so here the ComboTree receives null
     * providers.
     */
    public ComboBoxTreeCellEditor(final Composite parent, final int style) {
        super(parent, style);
    }

    /**
     * Providers and style are set before create(parent) so createControl sees them when it builds
     * the ComboTree.
     */
    public ComboBoxTreeCellEditor(final Composite parent, final IStructuredContentProvider contentProvider,
            final ILabelProvider labelProvider, final int style) {
        this.contentProvider = contentProvider;
        this.labelProvider = labelProvider;
        this.setStyle(style);
        super.create(parent);
    }

    protected Control createControl(final Composite parent) {
        comboBox = new ComboTree(parent, getStyle(), contentProvider, labelProvider);

        comboBox.setFont(parent.getFont());
        comboBox.addKeyListener(new KeyAdapter() {
            // Forwards key presses to keyReleaseOccured, which handles Escape and Tab.
            public void keyPressed(final KeyEvent e) {
                ComboBoxTreeCellEditor.this.keyReleaseOccured(e);
            }
        });

        comboBox.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(final SelectionEvent event) {
                applyEditorValueAndDeactivate();
            }

            public void widgetSelected(final SelectionEvent event) {
                // A selection that passes the validator commits at once; otherwise it is only
                // stored as the pending value.
                if (isCorrect(comboBox.getSelection())) {
                    applyEditorValueAndDeactivate();
                } else {
                    selection = comboBox.getSelection();
                }
            }
        });

        comboBox.addTraverseListener(new TraverseListener() {
            public void keyTraversed(final TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
                    // Vetoing Escape and Return traversal stops these keys from moving focus away
                    // from the combo.
                    e.doit = false;
                }
            }
        });

        comboBox.addFocusListener(new FocusAdapter() {
            public void focusLost(final FocusEvent e) {
                ComboBoxTreeCellEditor.this.focusLost();
            }
        });

        return comboBox;
    }

    protected Object doGetValue() {
        return selection;
    }

    protected void doSetFocus() {
        comboBox.setFocus();
    }

    public LayoutData getLayoutData() {
        final LayoutData layoutData = super.getLayoutData();
        if ((comboBox == null) || comboBox.isDisposed()) {
            // Fixed fallback width when there is no live control to measure.
            layoutData.minimumWidth = 60;
        } else {
            // make the comboBox wide enough to show 10 characters
            final GC gc = new GC(comboBox);
            // Example: an average character width of 7 pixels gives 7*10+10 = 80.
            layoutData.minimumWidth = (gc.getFontMetrics().getAverageCharWidth() * 10) + 10;
            gc.dispose();
        }
        return layoutData;
    }

    protected void doSetValue(final Object value) {
        // Requires the control to exist; a null value is ignored and leaves the previous
        // selection.
        Assert.isTrue(comboBox != null);
        if (value != null) {
            if (value instanceof TreeItem) {
                selection = (TreeItem) value;
                comboBox.select(selection);
                comboBox.setText(selection.getText());
            } else {
                // Non-TreeItem values are shown only as text, with no tree selection.
                selection = null;
                comboBox.clearSelection();
                comboBox.setText(value.toString());
            }
        }
    }

    void applyEditorValueAndDeactivate() {
        // must set the selection before getting value
        selection = comboBox.getSelection();
        final Object newValue = doGetValue();
        markDirty();
        final boolean isValid = isCorrect(newValue);
        setValueValid(isValid);

        if (!isValid) {
            boolean item_found = false;
            final TreeItem[] items = comboBox.getItems();
            for (int i = 0; i < items.length; i++) {
                // The error pattern is formatted with the matching item as its argument, or with
                // the combo text when no item in getItems() matches.
                if (items[i].equals(selection)) {
                    setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] { items[i] }));
                    item_found = true;
                    break;
                }
            }

            if (!item_found) {
                setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] { comboBox.getText() }));
            }
        }

        // Apply is fired even for invalid values; listeners can check the valid flag set above.
        fireApplyEditorValue();
        deactivate();
    }

    public boolean isActivated() {
        // Counts as activated whenever the combo exists and is enabled.
        if ((comboBox != null) && comboBox.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public Control getControl() {
        return comboBox;
    }

    protected void focusLost() {
        // Focus loss commits only while the combo exists and is enabled.
        if (isActivated()) {
            applyEditorValueAndDeactivate();
        }
    }

    protected void keyReleaseOccured(final KeyEvent keyEvent) {
        // Escape cancels without applying; Tab applies and deactivates; other keys are ignored.
        if (keyEvent.character == SWT.ESC) { // Escape character
            fireCancelEditor();
        } else if (keyEvent.character == SWT.TAB) { // Tab key
            applyEditorValueAndDeactivate();
        }
    }
}
