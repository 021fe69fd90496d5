package com.talrero.process.editor.router;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Routes a connection with horizontal and vertical segments only. The route leaves the source
 * and enters the target perpendicular to the side its end lies on; a constraint given as a
 * PointList of corner points (absolute coordinates) is followed through those corners.
 */
public class RectilinearRouter extends AbstractRouter {

	/** The end points taken off by stripSidePoints, put back by addSidePoints. */
	private Point firstSidePoint;
	private Point lastSidePoint;

	public void route(Connection conn) {
		// Without both anchors the connection keeps its previous points.
		if (conn.getSourceAnchor() == null || conn.getTargetAnchor() == null) {
			return;
		}
		Point start = getStartPoint(conn).getCopy();
		Point end = getEndPoint(conn).getCopy();
		// Both ends and the constraint corners are compared in absolute coordinates, even when the
		// ends sit in differently nested figures. The points are made relative again at the end.
		conn.translateToAbsolute(start);
		conn.translateToAbsolute(end);

		List<Point> points = new ArrayList<Point>();
		points.add(start);
		Object constraint = getConstraint(conn);
		if (constraint instanceof PointList && ((PointList) constraint).size() > 0) {
			PointList corners = (PointList) constraint;
			Point previous = start;
			for (int i = 0; i < corners.size(); i++) {
				Point corner = corners.getPoint(i);
				// The first leg goes horizontally first when the source end lies on a left or
				// right side. After the first corner, legs always go horizontally first.
				addElbow(points, previous, corner, leavesHorizontally(conn.getSourceAnchor().getOwner(), previous) || i > 0);
				points.add(corner);
				previous = corner;
			}
			// The last leg goes vertically first when the target end lies on a left or right side,
			// so it enters that side horizontally.
			addElbow(points, previous, end, !leavesHorizontally(conn.getTargetAnchor().getOwner(), end));
		} else {
			boolean horizontalFirst = leavesHorizontally(conn.getSourceAnchor().getOwner(), start);
			boolean horizontalLast = leavesHorizontally(conn.getTargetAnchor().getOwner(), end);
			// Ends that share an x or a y are joined by one straight segment.
			if (start.x != end.x && start.y != end.y) {
				if (horizontalFirst && horizontalLast) {
					// Example: (0,0) to (100,50) gets corners (50,0) and (50,50). Integer division
					// rounds the middle down for positive coordinates.
					int midX = (start.x + end.x) / 2;
					points.add(new Point(midX, start.y));
					points.add(new Point(midX, end.y));
				} else if (!horizontalFirst && !horizontalLast) {
					int midY = (start.y + end.y) / 2;
					points.add(new Point(start.x, midY));
					points.add(new Point(end.x, midY));
				} else if (horizontalFirst) {
					// When one end lies on a left or right side and the other on a top or bottom
					// side, one corner is enough.
					points.add(new Point(end.x, start.y));
				} else {
					points.add(new Point(start.x, end.y));
				}
			}
		}
		points.add(end);

		// Removes elbows that coincide with a corner, and points in the middle of a straight run.
		Point[] array = stripRedundantCornerPoints(points.toArray(new Point[points.size()]));
		PointList result = new PointList(array.length);
		for (Point p : array) {
			Point relative = p.getCopy();
			conn.translateToRelative(relative);
			result.addPoint(relative);
		}
		conn.setPoints(result);
	}

	/**
	 * Adds the corner between two points so the path from one to the other is rectilinear,
	 * going horizontally first when asked to.
	 */
	private static void addElbow(List<Point> points, Point from, Point to, boolean horizontalFirst) {
		if (from.x != to.x && from.y != to.y) {
			points.add(horizontalFirst ? new Point(to.x, from.y) : new Point(from.x, to.y));
		}
	}

	/**
	 * Tells whether a connection end at the given absolute point leaves the figure sideways: the
	 * point lies on its left or right side rather than its top or bottom.
	 */
	private static boolean leavesHorizontally(IFigure owner, Point point) {
		if (owner == null) {
			return true;
		}
		Rectangle r = owner.getBounds().getCopy();
		owner.translateToAbsolute(r);
		// Compares the distance to the nearer left or right edge with the distance to the nearer
		// top or bottom edge. A tie, as at a corner, counts as horizontal.
		int toSide = Math.min(Math.abs(point.x - r.x), Math.abs(point.x - r.right()));
		int toTopOrBottom = Math.min(Math.abs(point.y - r.y), Math.abs(point.y - r.bottom()));
		return toSide <= toTopOrBottom;
	}

	/**
	 * Takes off the first and last points (the ends on the nodes' sides), keeping them for
	 * addSidePoints.
	 */
	protected Point[] stripSidePoints(Point[] points) {
		// With fewer than two points nothing is kept, and addSidePoints then returns its input
		// unchanged.
		if (points.length < 2) {
			firstSidePoint = null;
			lastSidePoint = null;
			return points;
		}
		firstSidePoint = points[0];
		lastSidePoint = points[points.length - 1];
		// Two points give an empty array.
		Point[] inner = new Point[points.length - 2];
		System.arraycopy(points, 1, inner, 0, inner.length);
		return inner;
	}

	/**
	 * Puts back the end points that stripSidePoints took off.
	 */
	protected Point[] addSidePoints(Point[] points) {
		if (firstSidePoint == null || lastSidePoint == null) {
			return points;
		}
		Point[] all = new Point[points.length + 2];
		all[0] = firstSidePoint;
		System.arraycopy(points, 0, all, 1, points.length);
		all[all.length - 1] = lastSidePoint;
		// The kept points are cleared so they are added back once only. A strip must be followed
		// by its add before the next strip.
		firstSidePoint = null;
		lastSidePoint = null;
		return all;
	}

	/**
	 * Removes repeated points and points in the middle of a straight run (on one line with both
	 * neighbours); the first and last points stay.
	 */
	protected Point[] stripRedundantCornerPoints(Point[] points) {
		List<Point> result = new ArrayList<Point>();
		for (Point p : points) {
			if (!result.isEmpty() && result.get(result.size() - 1).equals(p)) {
				continue;
			}
			if (result.size() >= 2) {
				Point a = result.get(result.size() - 2);
				Point b = result.get(result.size() - 1);
				// Example: (0,0),(0,5),(0,9) loses (0,5). A point that turns back on the same line
				// is also removed: (0,0),(0,9),(0,5) loses (0,9).
				if ((a.x == b.x && b.x == p.x) || (a.y == b.y && b.y == p.y)) {
					result.remove(result.size() - 1);
				}
			}
			result.add(p);
		}
		return result.toArray(new Point[result.size()]);
	}
}
