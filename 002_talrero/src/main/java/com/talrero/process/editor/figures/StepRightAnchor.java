/*
 * Anchors connections at the midpoint of a step's right edge, in absolute coordinates; the
 * reference point is ignored. When the owner's first child is a GradientFigure, that child's
 * bounds are used instead of the owner's.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class StepRightAnchor extends AbstractConnectionAnchor {
	public StepRightAnchor(IFigure figure) {
		super(figure);
	}

	public Point getLocation(Point reference) {
		if (getOwner().getChildren().size() > 0
				&& getOwner().getChildren().get(0) instanceof GradientFigure) {
			Rectangle r = ((Figure) (getOwner().getChildren().get(0)))
					.getBounds().getCopy();
			((Figure) (getOwner().getChildren().get(0)))
					.translateToAbsolute(r);
			// Example: a child at (10, 20) sized 40x30 gives (50, 35) before translation.
			return r.getRight();
		} else {
			Rectangle r = getOwner().getBounds().getCopy();
			getOwner().translateToAbsolute(r);
			return r.getRight();
		}
	}

}
