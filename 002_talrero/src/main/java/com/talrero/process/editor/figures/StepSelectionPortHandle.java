package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.ResizeHandle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

/**
 * A small resize handle with a black border and a white fill.
 */
public class StepSelectionPortHandle extends ResizeHandle {

	/**
	 * Create a new handle.
	 * 
	 * @param owner
	 *            Editpart being annotated.
	 * @param direction
	 *            One of the compass directions, eg. NORTH.
	 */
	public StepSelectionPortHandle(GraphicalEditPart owner, int direction) {
		super(owner, direction);
		init();
	}

	/**
	 * Create a handle with a specific locator/cursor.
	 */
	public StepSelectionPortHandle(GraphicalEditPart owner, Locator loc,
			Cursor c) {
		super(owner, loc, c);
		init();
	}

	public void setLocator(Locator locator) {

		super.setLocator(locator);
	}

	/**
	 * Fixes the handle at 7×7 pixels; both constructors call this.
	 */
	protected void init() {		
		setPreferredSize(new Dimension(7, 7));
	}

	protected Color getBorderColor() {
		return ColorConstants.black;
	}

	protected Color getFillColor() {
		return ColorConstants.white;
	}

}
