package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Polyline that draws a cubic Bezier curve when it holds four points: the start point, two
 * control points and the end point. With any other number of points it is a plain polyline.
 */
public class CubicBezierCurve extends Polyline {

	/** Scratch rectangle for hit testing. */
	protected static final Rectangle LINEBOUNDS = new Rectangle();

	/** Number of straight segments a curve is drawn and hit-tested with. */
	private static final int SEGMENTS = 24;

	protected void outlineShape(Graphics g) {
		g.drawPolyline(getCurvePoints());
	}

	public boolean containsPoint(int x, int y) {
		// Half the line width plus 5 pixels: width 1 gives 0 + 5 = 5, and width 3 gives 1 + 5 = 6.
		int tolerance = lineWidth / 2 + 5;
		// A Bezier curve stays inside the hull of its four points, so their bounds grown by the
		// tolerance reject far points before any segment is tested.
		LINEBOUNDS.setBounds(getBounds());
		LINEBOUNDS.expand(tolerance, tolerance);
		if (!LINEBOUNDS.contains(x, y)) {
			return false;
		}
		int[] ints = getCurvePoints().toIntArray();
		// Consecutive coordinate pairs form one segment (x1, y1, x2, y2); fewer than two points
		// test nothing.
		for (int i = 0; i < ints.length - 3; i += 2) {
			if (lineContainsPoint(ints[i], ints[i + 1], ints[i + 2], ints[i + 3], x, y, tolerance)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the points drawn: the curve flattened into short segments, or the points themselves
	 * when they do not make a curve.
	 */
	protected PointList getCurvePoints() {
		PointList points = getPoints();
		if (points.size() != 4) {
			return points;
		}
		int[] p = points.toIntArray();
		PointList curve = new PointList(SEGMENTS + 1);
		for (int i = 0; i <= SEGMENTS; i++) {
			// t runs from 0 to 1 in 24 steps, so the 25 points start and end exactly on the end
			// points.
			double t = (double) i / SEGMENTS;
			double u = 1 - t;
			// The four weights always sum to 1; at t = 0.5 they are 0.125, 0.375, 0.375 and 0.125.
			double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
			curve.addPoint((int) Math.round(a * p[0] + b * p[2] + c * p[4] + d * p[6]),
					(int) Math.round(a * p[1] + b * p[3] + c * p[5] + d * p[7]));
		}
		return curve;
	}

	/**
	 * Tells whether the point (px, py) lies within the tolerance of the segment from (x1, y1) to
	 * (x2, y2).
	 */
	protected static boolean lineContainsPoint(int x1, int y1, int x2, int y2, int px, int py, int tolerance) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double lengthSquared = dx * dx + dy * dy;
		// A zero-length segment is measured as the single point (x1, y1).
		double t = lengthSquared == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / lengthSquared;
		// Clamping measures points beyond either end against the nearest end point.
		t = Math.max(0, Math.min(1, t));
		double ex = x1 + t * dx - px;
		double ey = y1 + t * dy - py;
		// Squared distances are compared, so no square root is needed.
		return ex * ex + ey * ey <= (double) tolerance * tolerance;
	}
}
