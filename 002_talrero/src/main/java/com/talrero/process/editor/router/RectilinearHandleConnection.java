package com.talrero.process.editor.router;

import com.talrero.process.editor.figures.TransitionShape;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/** 
 * 
 * Implements a figure that can be represents a connection between two figures than can
 * be drawn using connected horizontal and vertical lines. 
 * 
 */
public class RectilinearHandleConnection extends TransitionShape {
	
	private int _spawnOffset;
	
	private boolean _overrideAutomaticRouting;
	private ArrayList _bendpoints;
	private RectilinearHandleRouter _router;
	
	private PointList origPoints = new PointList();
	

	/**
	 * Constructor
	 */
	public RectilinearHandleConnection() {
		super();
		_bendpoints = new ArrayList();
	}

	/**
	 * Returns the router.
	 * @return RectilinearHandleRouter
	 */
	public RectilinearHandleRouter getRouter() {
		return _router;
	}

	/**
	 * Sets the router.
	 * @param router The router to set
	 */
	public void setRouter(RectilinearHandleRouter router) {
		_router = router;
	}

	/**
	 * Returns the overrideAutomaticRouting.
	 * @return boolean
	 */
	public boolean getOverrideAutomaticRouting() {
		return _overrideAutomaticRouting;
	}

	/**
	 * Sets the points on this connection.
	 * @param pts The points to set
	 */
	public void setPoints(Point[] pts) {
		// Replaces all current points with pts, in order.
		getPoints().removeAllPoints();
		for (int i = 0; i < pts.length; i++)
			addPoint(pts[i]);
	}

	/**
	 * Updates the bendpoints collection with all points in the points collection. 
	 * This method does the inverse if <code>updatePointsFromBendpoints</code>
	 */
	public void updateBendpointsFromPoints() {
		// Clears the bendpoints first, so the result mirrors the current points exactly without
		// duplicates.
		resetBendpoints();
		PointList pts = getPoints();
		for (int i = 0; i < pts.size(); i++)
			addBendpoint(new AbsoluteBendpoint(pts.getPoint(i)));
	}

	/**
	 * Updates the points collection with all points in the bendpoints collection. 
	 * This method does the inverse if <code>updateBendpointsFromPoints</code>
	 */
	public void updatePointsFromBendpoints() {
		// Every bendpoint must be an AbsoluteBendpoint, or the cast throws.
		PointList pts = new PointList(_bendpoints.size());
		for (int i = 0; i < _bendpoints.size(); i++) {
			AbsoluteBendpoint bp = getBendpoint(i);
			pts.addPoint(new Point(bp.x, bp.y));
		}
		// Passes the PointList through to the inherited setPoints, not the array overload above.
		setPoints(pts);
	}

	/**
	 * Sets the overrideAutomaticRouting.
	 * @param overrideAutomaticRouting The overrideAutomaticRouting to set
	 */
	public void setOverrideAutomaticRouting(boolean overrideAutomaticRouting) {
		_overrideAutomaticRouting = overrideAutomaticRouting;
	}
	
	/**
	 * Adds an <code>Bendpoint</code> to the list of bendpoints.
	 * @param ab The Bendpoint to add
	 */
	public void addBendpoint(AbsoluteBendpoint ab) {
		_bendpoints.add(ab);
	}
	
	/**
	 * Returns an list of bendpoints
	 * @return List
	 */
	public List getBendpoints() {
		return _bendpoints;
	}
	
	/**
	 * Resets the bendpoints list.
	 */
	public void resetBendpoints() {
		_bendpoints.clear();
	}
	
	/**
	 * Returns the bendpoint at the specified index.
	 * @param index an index
	 * @return Bendpoint at the specified index
	 */
	public AbsoluteBendpoint getBendpoint(int index) {
		return (AbsoluteBendpoint)_bendpoints.get(index);
	}

	/**
	 * Returns the spawnOffset.
	 * @return int
	 */
	public int getSpawnOffset() {
		return _spawnOffset;
	}

	/**
	 * Sets the spawnOffset.
	 * @param offset The spawnOffset to set
	 */
	public void setSpawnOffset(int offset) {
		_spawnOffset = offset;
	}
	
	/**
	 * Sets the original points of this connection.
	 * @param ptList The points to set
	 */
	public void setOriginalPoints(PointList ptList) {
		// Clears the previous list before replacing it, so any caller still holding that list sees
		// it emptied.
		origPoints.removeAllPoints();
		origPoints = ptList;
	}
	
	public PointList getOriginalPoints() {
		return origPoints;
	}

}
