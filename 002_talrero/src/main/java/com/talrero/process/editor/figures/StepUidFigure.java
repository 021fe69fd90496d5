/*
 * Shows a step's uid as one centered label in a vertical toolbar layout and reports the size that
 * text needs.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;

public class StepUidFigure extends Figure {
	ToolbarLayout layout = new ToolbarLayout();
	String uid = null;
	Dimension dim = null;

	public StepUidFigure(String uid) {
		this.uid = uid;
		layout.setStretchMinorAxis(false);
		layout.setVertical(true);
		this.setLayoutManager(layout);
		createFigure();
	}
	
	private void createFigure() {
		layout.setMinorAlignment(PositionConstants.CENTER);			
		InputOutputLabel uidLabel = new InputOutputLabel(uid, PositionConstants.CENTER );
		// Measured with this figure's font at construction; getLabelSize returns this value, or
		// 30x15 when no measurement exists.
		dim = FigureUtilities.getStringExtents(uidLabel.getText(), this.getFont());
		add(uidLabel);
	}
	
	public Dimension getLabelSize() {
		if (dim != null) {
			return dim;
	    }
		return new Dimension(30, 15);
	}
}
