/*
 * Paints a note: the outline is the bounds with the top right corner cut off diagonally, filled
 * only when the figure is opaque, and a polyline draws the folded flap.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Note shape: a rectangle whose top right corner is folded down.
 */
public class BentCornerFigure extends Figure {

	/** The default size of the folded corner. */
	public static final int DEFAULT_CORNER_SIZE = 10;

	private int cornerSize = DEFAULT_CORNER_SIZE;

	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds().getCopy();
		// Shrinking by one pixel keeps right() and bottom() inside the bounds: a width of 100 at x
		// 0 draws the right edge at 99.
		r.width -= 1;
		r.height -= 1;

		PointList outline = new PointList();
		outline.addPoint(r.x, r.y);
		outline.addPoint(r.right() - cornerSize, r.y);
		outline.addPoint(r.right(), r.y + cornerSize);
		outline.addPoint(r.right(), r.bottom());
		outline.addPoint(r.x, r.bottom());
		if (isOpaque()) {
			graphics.fillPolygon(outline);
		}
		graphics.drawPolygon(outline);

		// With the default corner size and a right edge of 99, the flap runs from (89, y) down to
		// (89, y+10) and across to (99, y+10).
		PointList corner = new PointList();
		corner.addPoint(r.right() - cornerSize, r.y);
		corner.addPoint(r.right() - cornerSize, r.y + cornerSize);
		corner.addPoint(r.right(), r.y + cornerSize);
		graphics.drawPolyline(corner);
	}
}
