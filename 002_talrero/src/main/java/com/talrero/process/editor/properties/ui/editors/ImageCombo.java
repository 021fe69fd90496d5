/*
 * Builds a combo from a label for the image, a text field and an arrow button laid out in a row,
 * plus a borderless pop-up shell holding a one-column table for the drop-down. Item texts and
 * images are kept in two lists whose indexes match the table rows. selectionIndex, shared by every
 * method, records which item the field shows. The arrow button, a left click on a read-only field,
 * Escape, Return, a table click and the pop-up losing activation open or close the table. Choosing
 * an item always goes through select and then notifies the combo's own listeners.
 */
package com.talrero.process.editor.properties.ui.editors;

import java.util.ArrayList;
import java.util.List;

import com.talrero.process.editor.widgets.ComboFieldEvents;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A combo box whose items have an image beside their text. The chosen item's image and text show
 * in the field; the drop-down is a table of all items. Choosing an item sends a selection event,
 * Return on it a default selection event. Key, traverse and focus events of the field are passed
 * on as events of the combo itself.
 */
public class ImageCombo extends Composite {

	private Label imageLabel;

	private Text text;

	private Button arrow;

	private Shell popup;

	private Table table;

	/**
	 * Parallel to itemImages and to the table rows: add and removeAll change all three together.
	 */
	private List<String> itemTexts = new ArrayList<String>();

	private List<Image> itemImages = new ArrayList<Image>();

	/**
	 * -1 while no item is chosen, for example after removeAll.
	 */
	private int selectionIndex = -1;

	private ComboFieldEvents fieldEvents;

	public ImageCombo(Composite parent, int style) {
		// Only the border bit of the style reaches the composite; READ_ONLY is handed to the text
		// field instead.
		super(parent, style & SWT.BORDER);
		imageLabel = new Label(this, SWT.NONE);
		text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		setLayout(new ImageComboLayout());

		// The pop-up is a child of the enclosing shell, not of this combo, so disposing the combo
		// does not dispose it; the dispose listener below does that.
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
		fieldEvents = new ComboFieldEvents(this, text, arrow, table);

		Listener fieldListener = new Listener() {
			public void handleEvent(Event event) {
				fieldEvent(event);
			}
		};
		int[] fieldEventTypes = { SWT.KeyDown, SWT.KeyUp, SWT.Traverse, SWT.FocusIn, SWT.FocusOut, SWT.MouseDown };
		for (int i = 0; i < fieldEventTypes.length; i++) {
			text.addListener(fieldEventTypes[i], fieldListener);
		}
		// A click on the image is handled like a click on the field, so it can also open the
		// table.
		imageLabel.addListener(SWT.MouseDown, fieldListener);
		arrow.addListener(SWT.FocusIn, fieldListener);
		arrow.addListener(SWT.FocusOut, fieldListener);
		table.addListener(SWT.FocusOut, fieldListener);
		arrow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				dropDown(!isDropped());
			}
		});
		table.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				int index = table.getSelectionIndex();
				if (index >= 0) {
					// The row clicked is already selected in the table on mouse up, so its index
					// is the chosen item; a click on empty space, index -1, is ignored.
					choose(index, SWT.Selection, event);
					dropDown(false);
				}
			}
		});
		table.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.character == SWT.ESC) {
					dropDown(false);
				} else if (event.character == SWT.CR) {
					// The index is read before closing, and the default selection is sent after
					// the table has closed.
					int index = table.getSelectionIndex();
					dropDown(false);
					if (index >= 0) {
						choose(index, SWT.DefaultSelection, event);
					}
				}
			}
		});
		popup.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				// Closing is deferred to the event loop. The check guards against the combo or the
				// pop-up having been disposed in between.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed() && !popup.isDisposed()) {
							dropDown(false);
						}
					}
				});
			}
		});
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (!popup.isDisposed()) {
					popup.dispose();
				}
			}
		});
	}

	/**
	 * Inserts an item with the given text and image (may be null) at the index.
	 */
	public void add(String string, Image image, int index) {
		checkWidget();
		itemTexts.add(index, string);
		itemImages.add(index, image);
		TableItem item = new TableItem(table, SWT.NONE, index);
		item.setText(string);
		item.setImage(image);
		// An insert at or before the chosen item shifts it. For example, with item 2 chosen,
		// adding at 0 makes it 3, and adding at 3 leaves it 2.
		if (selectionIndex >= index) {
			selectionIndex++;
		}
	}

	public void removeAll() {
		checkWidget();
		itemTexts.clear();
		itemImages.clear();
		table.removeAll();
		selectionIndex = -1;
		text.setText(""); //$NON-NLS-1$
		imageLabel.setImage(null);
		layout(true);
	}

	/**
	 * Shows the item at the index in the field; an index out of range is ignored.
	 */
	public void select(int index) {
		checkWidget();
		if (index < 0 || index >= itemTexts.size()) {
			return;
		}
		selectionIndex = index;
		table.setSelection(index);
		text.setText(itemTexts.get(index));
		imageLabel.setImage(itemImages.get(index));
		layout(true);
	}

	/**
	 * The index of the chosen item, or -1 when none is chosen.
	 */
	public int getSelectionIndex() {
		checkWidget();
		return selectionIndex;
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	public void setEditable(boolean editable) {
		checkWidget();
		text.setEditable(editable);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		TypedListener typedListener = new TypedListener(listener);
		// One typed listener receives both kinds, so a listener's widgetSelected and
		// widgetDefaultSelected tell a choice from a Return.
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		table.setFont(font);
		layout(true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Point textSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		Point arrowSize = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		Point imageSize = imageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		int borderWidth = getBorderWidth();
		// The text gets at least 40 pixels. For example, image 16, text 30 raised to 40, arrow 17
		// and border 1 give 16 + 40 + 17 + 2 = 75.
		int width = imageSize.x + Math.max(textSize.x, 40) + arrowSize.x + 2 * borderWidth;
		int height = Math.max(Math.max(textSize.y, arrowSize.y), imageSize.y) + 2 * borderWidth;
		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			// A width hint is taken as is, but a height hint can only make the combo taller than
			// it needs.
			height = Math.max(hHint, height);
		}
		return new Point(width, height);
	}

	private void choose(int index, int eventType, Event source) {
		select(index);
		Event event = new Event();
		// The new event carries only the time and modifier keys of the event that caused it.
		event.time = source.time;
		event.stateMask = source.stateMask;
		notifyListeners(eventType, event);
	}

	private boolean isDropped() {
		return !popup.isDisposed() && popup.getVisible();
	}

	private void dropDown(boolean drop) {
		// Asking for the state the pop-up is already in does nothing.
		if (drop == isDropped()) {
			return;
		}
		if (!drop) {
			// Focus returns to the field only if the table had it, so a close caused by clicking
			// elsewhere does not pull focus back.
			boolean refocus = table.isFocusControl();
			popup.setVisible(false);
			if (refocus && !isDisposed()) {
				text.setFocus();
			}
			return;
		}
		Rectangle bounds = getBounds();
		Point location = getParent().toDisplay(bounds.x, bounds.y);
		// Between 1 and 10 rows are shown. For example, 25 items give 10 rows, and an empty combo
		// still gets one row of height.
		int visibleItems = Math.max(1, Math.min(table.getItemCount(), 10));
		int height = visibleItems * table.getItemHeight() + 2 * table.getBorderWidth();
		Rectangle display = getDisplay().getClientArea();
		int y = location.y + bounds.height;
		// The table opens below the combo unless it would run past the bottom of the display's
		// client area; then it opens above.
		if (y + height > display.y + display.height) {
			y = location.y - height;
		}
		popup.setBounds(location.x, y, bounds.width, height);
		popup.setVisible(true);
		if (selectionIndex >= 0) {
			table.setSelection(selectionIndex);
			table.showSelection();
		}
		table.setFocus();
	}

	/**
	 * Up and down step through the items of a read-only combo, a click on its field opens or closes
	 * the table; key, traverse and focus events then go to the field events of the combo.
	 */
	private void fieldEvent(Event event) {
		if (event.type == SWT.KeyDown && text.getEditable() == false) {
			// The bounds checks keep Down at the last item and Up at the first from doing
			// anything. With nothing chosen (-1), Down chooses item 0 and Up does nothing.
			if (event.keyCode == SWT.ARROW_DOWN && selectionIndex + 1 < itemTexts.size()) {
				choose(selectionIndex + 1, SWT.Selection, event);
			} else if (event.keyCode == SWT.ARROW_UP && selectionIndex > 0) {
				choose(selectionIndex - 1, SWT.Selection, event);
			}
		} else if (event.type == SWT.MouseDown && !text.getEditable() && event.button == 1) {
			dropDown(!isDropped());
		}
		// Every field event still reaches the shared handler after the steps above, whether or not
		// one of them ran.
		fieldEvents.handle(event);
	}

	/**
	 * Image on the left, text in the middle, arrow button on the right.
	 */
	private class ImageComboLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			return ImageCombo.this.computeSize(wHint, hHint, flushCache);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = getClientArea();
			Point arrowSize = arrow.computeSize(SWT.DEFAULT, area.height, flushCache);
			// Without an image the label gets no width and the text starts at the left edge.
			int imageWidth = imageLabel.getImage() == null ? 0 : imageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x;
			imageLabel.setBounds(area.x, area.y, imageWidth, area.height);
			// Math.max keeps the text width from going negative when the combo is narrower than
			// the image and the arrow together.
			text.setBounds(area.x + imageWidth, area.y, Math.max(0, area.width - imageWidth - arrowSize.x), area.height);
			arrow.setBounds(area.x + area.width - arrowSize.x, area.y, arrowSize.x, area.height);
		}
	}
}
