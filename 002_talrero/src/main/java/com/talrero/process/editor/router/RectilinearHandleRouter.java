/*
 * Routes connections with the inherited rectilinear routing, except RectilinearHandleConnection
 * figures whose automatic routing is overridden. For those, route rebuilds the points from the
 * stored bendpoints and stores the corner bendpoints as this router's constraint for that
 * connection. stripRedundantPoints runs three inherited passes over the bendpoints and writes the
 * result back to both the points and the bendpoints.
 */
package com.talrero.process.editor.router;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Router for a RectilinearRouter that utilizes the Handle mechanism
 * for route modifications
 */
public class RectilinearHandleRouter extends RectilinearRouter {
	
	private Map constraints;
	private boolean _collapseRedundantSegments;
	
	/**
	 * Constructor
	 */
	public RectilinearHandleRouter() {
		super();
		constraints = new HashMap(11);
		_collapseRedundantSegments = true;
	}
	
	public void route(Connection con) {
		if(!(con instanceof RectilinearHandleConnection)) {
			super.route(con);
		}
		else {
			RectilinearHandleConnection rhc = (RectilinearHandleConnection)con;
			// Registering the router on the connection lets callers such as
			// RectilinearMoveHandleCommand reach it through getRouter.
			rhc.setRouter(this);
			if(rhc.getOverrideAutomaticRouting()) {		
				rhc.updatePointsFromBendpoints();	
				PointList newPts = new PointList();
				// keep only the inner bendpoints whose neighbours differ in both coordinates (corners)
				for(int i=0; i<rhc.getBendpoints().size(); i++){
					AbsoluteBendpoint prev = null;
					AbsoluteBendpoint next = null;
					if(i > 0)
						prev = rhc.getBendpoint(i - 1);
					if(i + 1 < rhc.getBendpoints().size())
						next = rhc.getBendpoint(i + 1);
					AbsoluteBendpoint bp = rhc.getBendpoint(i);
					// For bendpoints (0,0), (50,0), (50,40), only (50,0) is kept, because its
					// neighbours differ in both x and y; the end points and points along a
					// straight run are dropped.
					if(prev != null && next != null && prev.x != next.x && prev.y != next.y){
						Point pt = new Point(bp.getLocation().x, bp.getLocation().y);
						newPts.addPoint(pt);
					}
				}	
				rhc.getRouter().setConstraint(rhc, newPts);
			}
			else {
				super.route(con);	
			}
		}	
	}
	
	public Object getConstraint(Connection connection) {
		return constraints.get(connection);
	}

	public void setConstraint(Connection connection, Object constraint) {
		constraints.put(connection, constraint);
	}
	
	public void stripRedundantPoints(Connection con) {
		
		if(getCollapseRedundantSegments() && con != null && con instanceof RectilinearHandleConnection){
			RectilinearHandleConnection rhc = (RectilinearHandleConnection)con;				
			// The array cast relies on every bendpoint being an AbsoluteBendpoint, which is a
			// draw2d Point subtype.
			Point points[] = (Point[])rhc.getBendpoints().toArray(new Point[0]);
			points = stripSidePoints(points);
			points = stripRedundantCornerPoints(points);
			points = addSidePoints(points);
			rhc.setPoints(points);
			rhc.updateBendpointsFromPoints();		 				
		}				
		
	}
	
	public boolean getCollapseRedundantSegments() {
		return _collapseRedundantSegments;
	}

	/**
	 * @param collapse Whether redundant segments are collapsed.
	 */
	public void setCollapseRedundantSegments(boolean collapse) {
		_collapseRedundantSegments = collapse;
	}

	
}
