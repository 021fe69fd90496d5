package com.talrero.process.editor.widgets;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A combo box whose drop-down is a tree. The tree is filled by a content and a label provider;
 * choosing a tree item puts its label (or, with a tree path separator set, the labels of the item
 * and its parents joined by the separator) into the text field and sends a selection event.
 * Double-click or Return on an item sends a default selection event. Key, traverse and focus
 * events of the text field are passed on as events of the combo itself.
 */
public class ComboTree extends Composite {

    /** The drop-down shell holding the tree. */
    public Shell popup;

    protected Text text;

    protected Button arrow;

    protected TreeViewer treeViewer;

    protected Tree tree;

    private TreeItem selection;

    private String treePathSeparator;

    private ComboFieldEvents fieldEvents;

    /**
     * The tree input is the string "root", from which the content provider gives the top items.
     */
    public ComboTree(Composite parent, int style, IStructuredContentProvider contentProvider,
            ILabelProvider labelProvider) {
        this(parent, style, contentProvider, labelProvider, "root"); //$NON-NLS-1$
    }

    protected ComboTree(Composite parent, int style, IStructuredContentProvider contentProvider,
            ILabelProvider labelProvider, Object input) {
        // Only the BORDER bit reaches the composite; READ_ONLY is passed to the text field.
        super(parent, style & SWT.BORDER);
        text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
        arrow = new Button(this, SWT.ARROW | SWT.DOWN);
        setLayout(new ComboTreeLayout());

        // A separate shell lets the tree reach past the parent's bounds.
        popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        popup.setLayout(new FillLayout());
        treeViewer = new TreeViewer(popup, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        tree = treeViewer.getTree();
        // The tree counts as a part, so focus moving into the drop-down is not reported as the
        // combo losing focus.
        fieldEvents = new ComboFieldEvents(this, text, arrow, tree);
        if (contentProvider != null) {
            treeViewer.setContentProvider(contentProvider);
        }
        if (labelProvider != null) {
            treeViewer.setLabelProvider(labelProvider);
        }
        if (input != null) {
            treeViewer.setInput(input);
        }

        Listener textListener = new Listener() {
            public void handleEvent(Event event) {
                textEvent(event);
            }
        };
        // MouseDown is heard only to toggle the drop-down on a read-only field; ComboFieldEvents
        // ignores it.
        int[] textEvents = { SWT.KeyDown, SWT.KeyUp, SWT.Traverse, SWT.FocusIn, SWT.FocusOut, SWT.MouseDown };
        for (int i = 0; i < textEvents.length; i++) {
            text.addListener(textEvents[i], textListener);
        }
        arrow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                dropDown(!isDropped());
            }
        });
        // Only the arrow's focus changes are tracked; its key events are not passed on.
        arrow.addListener(SWT.FocusIn, textListener);
        arrow.addListener(SWT.FocusOut, textListener);

        tree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                TreeItem item = (TreeItem) event.item;
                if (item == null || !accept(item)) {
                    return;
                }
                setSelectedItem(item);
                notifySelection(SWT.Selection, event);
                // Choosing an item with children keeps the tree open for further browsing, while a
                // leaf closes it.
                if (item.getItemCount() == 0) {
                    dropDown(false);
                }
            }
        });
        tree.addListener(SWT.DefaultSelection, new Listener() {
            public void handleEvent(Event event) {
                TreeItem item = (TreeItem) event.item;
                // The tree closes before the check, so a refused item also ends the drop-down.
                dropDown(false);
                if (item == null || !accept(item)) {
                    return;
                }
                setSelectedItem(item);
                notifySelection(SWT.DefaultSelection, event);
            }
        });
        tree.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event event) {
                if (event.character == SWT.ESC) {
                    dropDown(false);
                }
            }
        });
        // Leaving the tree for a control outside the combo reports the combo's FocusOut.
        tree.addListener(SWT.FocusOut, textListener);
        popup.addListener(SWT.Deactivate, new Listener() {
            public void handleEvent(Event event) {
                // Deferred so a click on the arrow that deactivated the popup is left to the
                // arrow's own toggle. Closing here too would let that toggle reopen it at once.
                getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (!isDisposed() && !popup.isDisposed() && !arrowHasCursor()) {
                            dropDown(false);
                        }
                    }
                });
            }
        });
        // The popup's parent is the shell, not this composite, so it has to be disposed together
        // with the combo.
        addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                if (popup != null && !popup.isDisposed()) {
                    popup.dispose();
                }
            }
        });
    }

    /**
     * Lets a subclass refuse a chosen item; the default accepts every item.
     */
    protected boolean accept(TreeItem item) {
        return true;
    }

    public void addSelectionListener(SelectionListener listener) {
        checkWidget();
        TypedListener typedListener = new TypedListener(listener);
        addListener(SWT.Selection, typedListener);
        addListener(SWT.DefaultSelection, typedListener);
    }

    /**
     * Opens or closes the tree below the text field.
     */
    public void dropDown(boolean drop) {
        // Nothing happens when the drop-down is already in the wanted state or the popup is gone.
        if (popup == null || popup.isDisposed() || drop == isDropped()) {
            return;
        }
        if (!drop) {
            popup.setVisible(false);
            if (!isDisposed() && !text.isDisposed()) {
                // Focus returns to the field so keyboard work goes on there.
                text.setFocus();
            }
            return;
        }
        Rectangle bounds = getBounds();
        // The bounds are relative to the parent, so they are converted from the parent's
        // coordinates.
        Point location = getParent().toDisplay(bounds.x, bounds.y);
        Point treeSize = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // At least the combo's width, otherwise the tree's width plus 20, capped at 400. E.g. a
        // 150-wide combo with a 500-wide tree gives 400, and with a 60-wide tree gives 150.
        int width = Math.max(bounds.width, Math.min(treeSize.x + 20, 400));
        // The tree's height plus 4, held within 100 to 250, e.g. 30 gives 100 and 600 gives 250.
        int height = Math.max(100, Math.min(treeSize.y + 4, 250));
        Rectangle display = getDisplay().getClientArea();
        int y = location.y + bounds.height;
        // Opens above the combo when it would run past the bottom of the display's client area.
        if (y + height > display.y + display.height) {
            y = location.y - height;
        }
        popup.setBounds(location.x, y, width, height);
        popup.setVisible(true);
        if (selection != null && !selection.isDisposed()) {
            tree.setSelection(selection);
            tree.showSelection();
        }
        tree.setFocus();
    }

    protected boolean isDropped() {
        return popup != null && !popup.isDisposed() && popup.getVisible();
    }

    /**
     * The chosen tree item, or null.
     */
    public TreeItem getSelection() {
        checkWidget();
        // An item disposed since it was chosen is forgotten, so callers never get a disposed item.
        if (selection != null && selection.isDisposed()) {
            selection = null;
        }
        return selection;
    }

    /**
     * Chooses the item and shows it in the text field; null clears the choice and the text.
     */
    public void select(TreeItem item) {
        checkWidget();
        if (item == null) {
            selection = null;
            tree.deselectAll();
            text.setText(""); //$NON-NLS-1$
            return;
        }
        setSelectedItem(item);
        // Setting the tree selection from code sends no Selection event, so no listener is
        // notified.
        tree.setSelection(item);
    }

    /**
     * Drops the chosen item and any selected text in the text field; the text itself stays.
     */
    public void clearSelection() {
        checkWidget();
        selection = null;
        tree.deselectAll();
        text.clearSelection();
    }

    /**
     * The top-level items of the tree.
     */
    public TreeItem[] getItems() {
        checkWidget();
        return tree.getItems();
    }

    public String getText() {
        checkWidget();
        return text.getText();
    }

    public void setText(String string) {
        checkWidget();
        // null clears the field, because Text.setText rejects null.
        text.setText(string == null ? "" : string); //$NON-NLS-1$
    }

    /**
     * With a separator, choosing an item shows the labels from the top item down to it joined by
     * the separator, e.g. "order/items/id" for "/"; without one (null) only the item's label.
     */
    public void setTreePathSeparator(String separator) {
        checkWidget();
        this.treePathSeparator = separator;
    }

    public boolean getEditable() {
        checkWidget();
        return text.getEditable();
    }

    public void setEditable(boolean editable) {
        checkWidget();
        text.setEditable(editable);
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    @Override
    public boolean setFocus() {
        checkWidget();
        return text.setFocus();
    }

    @Override
    public boolean isFocusControl() {
        checkWidget();
        return text.isFocusControl() || arrow.isFocusControl() || tree.isFocusControl();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        text.setFont(font);
        tree.setFont(font);
        layout(true);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        text.setBackground(color);
    }

    @Override
    public void setToolTipText(String string) {
        super.setToolTipText(string);
        text.setToolTipText(string);
        arrow.setToolTipText(string);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
        arrow.setEnabled(enabled);
        if (!enabled) {
            dropDown(false);
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        checkWidget();
        Point textSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        Point arrowSize = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        int borderWidth = getBorderWidth();
        // At least 60 wide, plus a border on each side. A width hint replaces the width, but a
        // height hint can only enlarge the height.
        int width = Math.max(textSize.x + arrowSize.x, 60) + 2 * borderWidth;
        int height = Math.max(textSize.y, arrowSize.y) + 2 * borderWidth;
        if (wHint != SWT.DEFAULT) {
            width = wHint;
        }
        if (hHint != SWT.DEFAULT) {
            height = Math.max(hHint, height);
        }
        return new Point(width, height);
    }

    private void setSelectedItem(TreeItem item) {
        selection = item;
        text.setText(labelOf(item));
    }

    private String labelOf(TreeItem item) {
        if (treePathSeparator == null) {
            return item.getText();
        }
        StringBuilder path = new StringBuilder(item.getText());
        for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
            // Each parent is put in front, e.g. id under items under order gives "order/items/id".
            path.insert(0, treePathSeparator).insert(0, parent.getText());
        }
        return path.toString();
    }

    private void notifySelection(int type, Event treeEvent) {
        Event event = new Event();
        // Listeners reach the chosen tree item through event.item.
        event.item = treeEvent.item;
        event.time = treeEvent.time;
        event.stateMask = treeEvent.stateMask;
        notifyListeners(type, event);
    }

    private boolean arrowHasCursor() {
        Point cursor = getDisplay().getCursorLocation();
        Rectangle bounds = arrow.getBounds();
        // The arrow's bounds are in this composite's coordinates, so they are converted to display
        // coordinates to compare with the cursor.
        Point origin = toDisplay(bounds.x, bounds.y);
        return new Rectangle(origin.x, origin.y, bounds.width, bounds.height).contains(cursor);
    }

    /**
     * Alt+Down and Alt+Up open and close the tree, a click on a read-only field toggles it; key,
     * traverse and focus events then go to the field events of the combo.
     */
    private void textEvent(Event event) {
        if (event.type == SWT.KeyDown && (event.stateMask & SWT.ALT) != 0
                && (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP)) {
            dropDown(event.keyCode == SWT.ARROW_DOWN);
        } else if (event.type == SWT.MouseDown && !text.getEditable() && event.button == 1) {
            dropDown(!isDropped());
        }
        // After toggling, Alt+arrow keys still reach the combo's own key listeners.
        fieldEvents.handle(event);
    }

    /**
     * Text field on the left, arrow button on the right.
     */
    private class ComboTreeLayout extends Layout {
        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            return ComboTree.this.computeSize(wHint, hHint, flushCache);
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            Rectangle area = getClientArea();
            // The arrow keeps its preferred width at full height, and the text gets the rest,
            // never a negative width.
            Point arrowSize = arrow.computeSize(SWT.DEFAULT, area.height, flushCache);
            text.setBounds(area.x, area.y, Math.max(0, area.width - arrowSize.x), area.height);
            arrow.setBounds(area.x + area.width - arrowSize.x, area.y, arrowSize.x, area.height);
        }
    }
}
