package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ToolbarLayout;

/**
 * Stacks the children top to bottom, each at its preferred size, centred across.
 */
public class VerticalLayout extends ToolbarLayout {

	public VerticalLayout() {
		// False makes the toolbar layout stack vertically.
		super(false);
		setMinorAlignment(ALIGN_CENTER);
		// Children keep their preferred width instead of stretching to the layout's width.
		setStretchMinorAxis(false);
	}
}
