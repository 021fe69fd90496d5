package com.talrero.process.editor.figures;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Toolbar layout (children in a row or a column) in which a child whose constraint is a
 * rectangle gets the rectangle's size (a width or height below 1 leaves that side at its preferred
 * size), as the swimlanes of a pool get the sizes of their lanes.
 */
public class ConstrainedToolBarLayout extends ToolbarLayout {

	private final Map<IFigure, Object> constraints = new HashMap<IFigure, Object>();

	public ConstrainedToolBarLayout(boolean horizontal) {
		super(horizontal);
		setStretchMinorAxis(true);
	}

	public Object getConstraint(IFigure child) {
		return constraints.get(child);
	}

	public void setConstraint(IFigure child, Object constraint) {
		super.setConstraint(child, constraint);
		if (constraint == null) {
			constraints.remove(child);
		} else {
			constraints.put(child, constraint);
		}
	}

	public void remove(IFigure child) {
		super.remove(child);
		constraints.remove(child);
	}

	protected Dimension getChildPreferredSize(IFigure child, int wHint, int hHint) {
		Dimension size = super.getChildPreferredSize(child, wHint, hHint).getCopy();
		Object constraint = constraints.get(child);
		if (constraint instanceof Rectangle) {
			Rectangle r = (Rectangle) constraint;
			if (r.width > 0) {
				size.width = r.width;
			}
			if (r.height > 0) {
				size.height = r.height;
			}
		}
		return size;
	}

	protected Dimension getChildMinimumSize(IFigure child, int wHint, int hHint) {
		return getChildPreferredSize(child, wHint, hHint);
	}
}
