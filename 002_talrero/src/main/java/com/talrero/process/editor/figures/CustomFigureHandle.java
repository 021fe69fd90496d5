/*
 * Builds a resize handle for a step edit part. Its locator places the handle relative to the
 * part's base figure, shifted inward by the given insets. Both selection colours are set to the
 * system list-selection colour.
 */
package com.talrero.process.editor.figures;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.ResizeHandle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class CustomFigureHandle extends ResizeHandle {
	
	protected int direction;
	protected Color selectionColor;
	protected Color selectionCornerColor;
	
	public CustomFigureHandle(GraphicalEditPart owner, int direction, int verticalInset, int horizontalInset) {
		super(owner, direction);
		this.direction = direction;
		// The owner must be an AbstractStepPart, or this cast throws ClassCastException.
		setLocator(new CustomRelativeFigureHandleLocator(((AbstractStepPart)owner).getBaseFigure(), direction, verticalInset, horizontalInset));
		// Display.getCurrent returns null off the UI thread, so this constructor must run on that
		// thread.
		selectionColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
		selectionCornerColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}
	
}
