/*
 * Computes the point on a transition connection where an attached figure is placed, shifted by an
 * adjustment offset. For a curved TransitionShape it averages the midpoint of the end points with
 * the midpoint of the two inner control points. For other connections it takes the midpoint
 * between the end points and, when that point is not on a polyline, falls back to the midpoint of
 * a clearly longest segment or to the point list's own midpoint. getMidPoint hands out a copy of
 * that reference point.
 */
package com.talrero.process.editor.utils;

import com.talrero.process.editor.figures.TransitionShape;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Class TransitionMidpointLocator defines the base logic for placing an element
 * along a bezier curve.
 * 
 * @exclude
 */
public class TransitionMidpointLocator extends MidpointLocator {

    /**
     * Offset added to computed midpoints; starts at (0,0), and the three-argument constructor
     * keeps that default when given null.
     */
    Point adjustment = new Point(0, 0);

    /**
     * Constructor for TransitionMidpointLocator
     * 
     * @param c
     *            Connection
     * @param idx
     *            int
     */
    public TransitionMidpointLocator(final Connection c, final int idx) {
        super(c, idx);
    }

    /**
     * Constructor for the TransitionMidpointLocator.
     * 
     * @param c
     *            Connection
     * @param idx
     *            int
     * @param adjustment
     *            Point
     */
    public TransitionMidpointLocator(final Connection c, final int idx, final Point adjustment) {
        super(c, idx);
        if (adjustment != null) {
            this.adjustment = adjustment;
        }
    }

    /**
     * Method getMidPoint returns the Point representing the middle of the position
     * 
     * @return Point
     */
    public Point getMidPoint() {
        return getReferencePoint().getCopy();
    }

    /**
     * Returns the point around which the children's location is calculated.
     * 
     * @return Point
     */
    @Override
    protected Point getReferencePoint() {
        final Connection conn = this.getConnection();
        // Point.SINGLETON is returned as is when a curve lacks a first or last point.
        Point midpoint = Point.SINGLETON;

        if (conn instanceof TransitionShape && ((TransitionShape) conn).isCurve()) {
            final Point src = conn.getPoints().getFirstPoint();
            final Point trgt = conn.getPoints().getLastPoint();
            // Index 1 and size-2 serve as control points; with only two points they are the end
            // points themselves, so both midpoints coincide.
            final Point srcControl = conn.getPoints().getPoint(1);
            final Point trgtControl = conn.getPoints().getPoint(conn.getPoints().size() - 2);
            // All four points are converted to absolute coordinates before averaging.
            conn.translateToAbsolute(src);
            conn.translateToAbsolute(trgt);
            conn.translateToAbsolute(srcControl);
            conn.translateToAbsolute(trgtControl);
            if (src != null && trgt != null) {
                midpoint = findMidPoint(src, trgt);
                if (srcControl != null && trgtControl != null) {
                    final Point ctrlMidpoint = findMidPoint(srcControl, trgtControl);
                    // Example with zero adjustment: ends (0,0) and (100,0), controls (0,40) and
                    // (100,40) give (50,0) and (50,40), so the result is (50,20).
                    midpoint = findMidPoint(midpoint, ctrlMidpoint);
                }
            }
        } else {
            midpoint = calculateMiddleOfStraightLine();
        }
        return midpoint;
    }

    /**
     * Method adjustMidPoint
     * 
     * @param adjustment
     *            Point
     */
    public void adjustMidPoint(final Point adjustment) {
        this.adjustment = adjustment;
    }

    private Point calculateMiddleOfStraightLine() {
        // The inherited reference point is kept for connections that are not Polylines.
        Point midpoint = super.getReferencePoint();
        final Connection conn = this.getConnection();
        if (conn instanceof Polyline) {
            final Polyline polyline = (Polyline) conn;
            final Point src = conn.getPoints().getFirstPoint();
            final Point trgt = conn.getPoints().getLastPoint();
            midpoint = getLineSegmentMidpoint(src, trgt);
            // An end-to-end midpoint can miss a bent route, for example an L shape; then a
            // dominant segment's midpoint is tried, and if none qualifies the point list's
            // midpoint is used.
            if (!polyline.containsPoint(midpoint)) {
                midpoint = getLogestLineSegmentMidpoint(midpoint);
                if (midpoint == null) {
                    midpoint = polyline.getPoints().getMidpoint();
                }
            }
        }
        // The offset is applied before the point is converted to absolute coordinates.
        midpoint = midpoint.getTranslated(adjustment);
        conn.translateToAbsolute(midpoint);
        return midpoint;
    }

    private Point getLineSegmentMidpoint(final Point start, final Point end) {
        // Integer halving truncates: (0,0) and (5,3) give (2,1).
        int xDist = Math.abs(start.x - end.x) / 2;
        int yDist = Math.abs(start.y - end.y) / 2;
        xDist = Math.min(start.x, end.x) + xDist;
        yDist = Math.min(start.y, end.y) + yDist;
        return new Point(xDist, yDist);
    }

    /**
     * Splits the point list into segments and returns the midpoint of the longest one, or null
     * when it is not clearly longer than the next. A segment ends at point i when i is the last
     * point or the following point differs from the segment start in both x and y. Length is the
     * larger of the x and y distances. The TreeMap is keyed by length, so an equal-length segment
     * found later replaces the earlier one.
     */
    private Point getLogestLineSegmentMidpoint(final Point midpoint) {
        final Connection conn = this.getConnection();
        final PointList ptList = conn.getPoints();
        final SortedMap<Integer, Point> map = new TreeMap<Integer, Point>();
        Point start = ptList.getPoint(0);
        for (int i = 1; i < ptList.size(); i++) {
            final Point end = ptList.getPoint(i);
            boolean foundLineSegment = false;
            if (i + 1 >= ptList.size()) {
                foundLineSegment = true;
            } else {
                final Point nextPt = ptList.getPoint(i + 1);
                if (nextPt.x != start.x && nextPt.y != start.y) {
                    foundLineSegment = true;
                }
            }
            if (foundLineSegment == true) {
                final int xDist = Math.abs(start.x - end.x);
                final int yDist = Math.abs(start.y - end.y);
                final Point midPoint = getLineSegmentMidpoint(start, end);
                map.put(Math.max(xDist, yDist), midPoint);
                // start only moves on when a segment closes, so collinear runs stay one segment.
                start = end;
            }
        }
        Point largestSegmentMidpoint = midpoint;
        int lastDist = -1;
        int preDist = -1;
        final Iterator<Map.Entry<Integer, Point>> iter = map.entrySet().iterator();
        // Keys come in ascending order, so afterwards lastDist holds the longest length and
        // preDist the next longest, or -1 if there is only one.
        while (iter.hasNext()) {
            preDist = lastDist;
            final Map.Entry<Integer, Point> entry = iter.next();
            largestSegmentMidpoint = entry.getValue();
            lastDist = entry.getKey().intValue();
        }
        // only use line segment if we have a substantial difference in the
        // logest/second longest
        if (lastDist - preDist > lastDist / 3) {
            return largestSegmentMidpoint;
        }
        return null;
    }

    private Point findMidPoint(final Point p1, final Point p2) {
        // Integer midpoint of the two points with the adjustment added on each call.
        return new Point(Math.abs(p1.x - p2.x) / 2 + Math.min(p1.x, p2.x) + adjustment.x, Math.abs(p1.y - p2.y) / 2
                + Math.min(p1.y, p2.y) + adjustment.y);
    }

}
