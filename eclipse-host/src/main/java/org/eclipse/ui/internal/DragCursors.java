// Stand-in for org.eclipse.ui.internal.DragCursors, a workbench-internal class of older Eclipse releases
// that GEF 3.2's flyout palette calls while the palette is dragged to the other side (0: no dock here,
// 1: dock left, 2: dock right). Today's workbench has no such class; this one answers with the display's
// system cursors. Loaded as part of the fragment org.eclipse.gef.compat on GEF's class path.
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public final class DragCursors {

	private DragCursors() {
	}

	/**
	 * 0 gives the no-drop cursor, 1 the west-resize cursor and 2 the east-resize cursor. Any other
	 * value falls back to the arrow.
	 */
	public static Cursor getCursor(int type) {
		int cursor;
		switch (type) {
		case 0:
			cursor = SWT.CURSOR_NO;
			break;
		case 1:
			cursor = SWT.CURSOR_SIZEW;
			break;
		case 2:
			cursor = SWT.CURSOR_SIZEE;
			break;
		default:
			cursor = SWT.CURSOR_ARROW;
		}
		// System cursors belong to the display and are not disposed by callers.
		// Display.getCurrent() needs the UI thread.
		return Display.getCurrent().getSystemCursor(cursor);
	}
}
