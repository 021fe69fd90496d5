/*
 * Works out where a connection meets a step figure, in absolute coordinates. Four cases are
 * handled. For the source of a connection still being drawn, the side terminal closest to the
 * target is used. With a mouse location, the point is projected onto the nearest edge and may snap
 * to that edge's terminal. For an existing connection, the endpoint stored in its IConnectionLine
 * model is used, or a terminal when none is stored. Otherwise it falls back to the middle of the
 * left edge. getTerminal reports the chosen side and reuses srcTerm, which getLocation records.
 */
package com.talrero.process.editor.figures;

import com.softwareag.process.common.model.ILink;
import com.talrero.process.model.IConnectionLine;
import com.talrero.sc.eclipse.graph.parts.ActivityConnectionAnchor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;

public class StepConnectionAnchor extends ActivityConnectionAnchor {

    /**
     * Compared with the owner's absolute bounds, so it must be in absolute coordinates as well.
     */
    private Point mouseLoc = null;
    private ConnectionEditPart connPart;
    private boolean isSource = false;
    /**
     * When true, a mouse-derived point always snaps to the nearest side's terminal, not only when
     * it is within 5 pixels of it.
     */
    private boolean useTerminal = false;
    // source terminal chosen while a new connection is drawn; reused by getTerminal
    private ILink.Terminal srcTerm = null;
    private GraphicalEditPart stepPart = null;

    public StepConnectionAnchor(GraphicalEditPart stepPart,
                                   Point mouseLoc,
                                   ConnectionEditPart connection) {
        super(stepPart.getFigure());
        this.mouseLoc = mouseLoc;
        this.connPart = connection;
        this.stepPart = stepPart;
    }

    public StepConnectionAnchor(GraphicalEditPart stepPart,
                                   Point mouseLoc,
                                   ConnectionEditPart connection,
                                   boolean useTerminal) {
        super(stepPart.getFigure());
        this.mouseLoc = mouseLoc;
        this.connPart = connection;
        this.useTerminal = useTerminal;
        this.stepPart = stepPart;
    }

    public void setIsSource(boolean v) {
        isSource = v;
    }

    public void setMouseLoc(Point p) {
        mouseLoc = p;
    }

    public void setUseTerminal(boolean v) {
        useTerminal = v;
    }

    @Override
    public Point getReferencePoint() {
        // The centre of the owner's absolute bounds, which other anchors aim at.
        Rectangle r = getOwner().getBounds().getCopy();
        getOwner().translateToAbsolute(r);
        return r.getCenter();
    }

    @Override
    public Point getLocation(Point reference) {
        Rectangle r = getOwner().getBounds().getCopy();
        getOwner().translateToAbsolute(r);
        // No connection part and source role: this is the start of a connection still being drawn.
        // The chosen side is recorded in srcTerm.
        if (isSource && connPart == null) {
            if (reference == null) {
                srcTerm = ILink.Terminal.RIGHT;
                return getTerminalLocation( srcTerm );
            } else { // pick the side of the source closest to the target reference
                srcTerm = findShortestAnchorTerminal( this, reference );
                return getTerminalLocation( srcTerm );
            }
        } else if (!isSource && connPart == null) {
            // The target of a connection still being drawn always snaps to a terminal. The flag
            // stays set on this anchor afterwards.
            useTerminal = true;
        }
        if (mouseLoc != null) {
            // Projects the mouse onto each edge, keeping one coordinate. For example, with bounds
            // (100,100,60,40), mouse (150,110) gives top (150,100), bottom (150,140), left
            // (100,110) and right (160,110).
            Point topLocation = new Point(mouseLoc.x, r.getTop().y);
            Point bottomLocation = new Point(mouseLoc.x, r.getBottom().y);
            Point leftLocation = new Point(r.getLeft().x, mouseLoc.y);
            Point rightLocation = new Point(r.getRight().x, mouseLoc.y);
            // Keys are squared distances, and equal keys overwrite, so the later put wins a tie.
            // In the example, top and right are both 100 away and right is kept, giving the RIGHT
            // terminal.
            SortedMap<Integer, Point> map = new TreeMap<Integer, Point>();
            map.put(distanceBetween(mouseLoc, topLocation), topLocation);
            map.put(distanceBetween(mouseLoc, bottomLocation), bottomLocation);
            map.put(distanceBetween(mouseLoc, leftLocation), leftLocation);
            map.put(distanceBetween(mouseLoc, rightLocation), rightLocation);
            Iterator keys = map.keySet().iterator();
            Integer smallestDistance = (Integer) keys.next();
            Point anchorLoc = map.get(smallestDistance);
            ILink.Terminal term = null;
            if (anchorLoc.equals(topLocation)) {
                term = ILink.Terminal.TOP;
            } else if (anchorLoc.equals(bottomLocation)) {
                term = ILink.Terminal.BOTTOM;
            } else if (anchorLoc.equals(leftLocation)) {
                term = ILink.Terminal.LEFT;
            } else if (anchorLoc.equals(rightLocation)) {
                term = ILink.Terminal.RIGHT;
            }
            if (term != null &&
                    (anchorLoc.getDistance(getTerminalLocation(term)) < 5 || useTerminal)) {
                anchorLoc = getTerminalLocation(term);
            }
            return anchorLoc;
        } else if (connPart != null) {
            if (isSource) {
                Point src = null;
                // A missing or negative stored source point means none was recorded, so the stored
                // source terminal's location is used instead.
                if (negativeEndpoint(((IConnectionLine) connPart.getModel()).getSourceLocation())) {
                    src = getTerminalLocation((ILink.Terminal)((IConnectionLine) connPart.getModel()).getSourceTerminal()).getCopy();
                } else {
                    // Stored coordinates are relative to the owner and are made absolute before
                    // returning.
                    src = new Point(((IConnectionLine) connPart.getModel()).getSourceLocation().x, ((IConnectionLine) connPart.getModel()).getSourceLocation().y);
                    getOwner().translateToAbsolute(src);
                }

                return src;
            } else {
                Point tgt = null;
                if (negativeEndpoint(((IConnectionLine) connPart.getModel()).getTargetLocation())) {
                    tgt = getTerminalLocation((ILink.Terminal)((IConnectionLine) connPart.getModel()).getTargetTerminal()).getCopy();
                } else {
                    tgt = new Point(((IConnectionLine) connPart.getModel()).getTargetLocation().x, ((IConnectionLine) connPart.getModel()).getTargetLocation().y);
                    getOwner().translateToAbsolute(tgt);
                }
                return tgt;
            }
        } else {
            // No mouse location and no connection: the middle of the left edge.
            return r.getLeft().getCopy();
        }
    }

    /**
     * True when the model has no usable endpoint, either null or with a negative x or y.
     */
    private boolean negativeEndpoint(com.softwareag.process.common.geometry.Point endpoint) {
        if (endpoint == null ||
                endpoint.x < 0 || endpoint.y < 0) {
            return true;
        } else
            return false;
    }

    public ILink.Terminal getTerminal() {
        // A new connection's source reuses the side last picked by getLocation.
        if( isSource && connPart == null && srcTerm != null )
            return srcTerm;

        Rectangle r = getOwner().getBounds().getCopy();
        getOwner().translateToAbsolute(r);
        // This call can change state: for a new source it records RIGHT in srcTerm, and for a new
        // target it sets useTerminal.
        Point evalLoc = getLocation(null);
        // The side is found the same way as in getLocation: the edge whose projection lies
        // closest, with later puts winning ties.
        Point topLocation = new Point(evalLoc.x, r.getTop().y);
        Point bottomLocation = new Point(evalLoc.x, r.getBottom().y);
        Point leftLocation = new Point(r.getLeft().x, evalLoc.y);
        Point rightLocation = new Point(r.getRight().x, evalLoc.y);
        SortedMap<Integer, Point> map = new TreeMap<Integer, Point>();
        map.put(distanceBetween(evalLoc, topLocation), topLocation);
        map.put(distanceBetween(evalLoc, bottomLocation), bottomLocation);
        map.put(distanceBetween(evalLoc, leftLocation), leftLocation);
        map.put(distanceBetween(evalLoc, rightLocation), rightLocation);
        Iterator keys = map.keySet().iterator();
        Integer smallestDistance = (Integer) keys.next();
        Point loc = map.get(smallestDistance);
        if (loc.equals(topLocation)) {
            return ILink.Terminal.TOP;
        } else if (loc.equals(bottomLocation)) {
            return ILink.Terminal.BOTTOM;
        } else if (loc.equals(leftLocation)) {
            return ILink.Terminal.LEFT;
        } else if (loc.equals(rightLocation)) {
            return ILink.Terminal.RIGHT;
        } else if (isSource) {
            return ILink.Terminal.RIGHT;
        } else {
            return ILink.Terminal.LEFT;
        }
    }

    /**
     * Returns the squared distance, which is enough for ordering, e.g. (0,0) to (3,4) gives 25.
     */
    public static int distanceBetween(Point p1, Point p2) {
        int term1 = (p1.x - p2.x);
        int term2 = (p1.y - p2.y);
        return (term1 * term1) + (term2 * term2);
    }

    /**
     * Returns the side whose terminal location is closest to tgtLoc. Equal distances share one
     * HashMap key, so the side put later replaces the earlier one.
     */
    public ILink.Terminal findShortestAnchorTerminal( StepConnectionAnchor srcAnchor, Point tgtLoc ){
        Map<Double, ILink.Terminal> distances = new HashMap<Double, ILink.Terminal>();
        distances.put(srcAnchor.getTerminalLocation(ILink.Terminal.TOP).getDistance(tgtLoc), ILink.Terminal.TOP);
        distances.put(srcAnchor.getTerminalLocation(ILink.Terminal.BOTTOM).getDistance(tgtLoc), ILink.Terminal.BOTTOM);
        distances.put(srcAnchor.getTerminalLocation(ILink.Terminal.LEFT).getDistance(tgtLoc), ILink.Terminal.LEFT);
        distances.put(srcAnchor.getTerminalLocation(ILink.Terminal.RIGHT).getDistance(tgtLoc), ILink.Terminal.RIGHT);
        Double[] sortedDistances = new Double[distances.size()];
        // Sorting the copied keys in place leaves the smallest distance at index 0.
        Arrays.sort( distances.keySet().toArray(sortedDistances) );
        return distances.get(sortedDistances[0]);
    }
}
