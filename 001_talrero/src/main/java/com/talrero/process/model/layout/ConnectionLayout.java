/*
 * Computes the straight-line distance between the anchor points where a connection would attach to
 * two steps. getAnchorDistance maps each terminal to the midpoint of the matching side of its
 * step's bounding box, then measures the Euclidean distance between the two points.
 */
package com.talrero.process.model.layout;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink.Terminal;
import com.talrero.process.model.IStep;

public class ConnectionLayout {

	/**
	 * Returns -1 when either anchor cannot be resolved: a null step or terminal, a terminal that
	 * is not one of the four sides, or a step without location or size. Example: a right anchor at
	 * (100,50) and a left anchor at (130,90) give dx=-30 and dy=-40, so the distance is 50.
	 */
	public double getAnchorDistance(IStep srcStep, Terminal srcTerminal, IStep tgtStep, Terminal tgtTerminal) {
		Point srcAnchor = this.getAnchorLocation(srcTerminal, srcStep);
		Point tgtAnchor = this.getAnchorLocation(tgtTerminal, tgtStep);
		
		if (srcAnchor != null && tgtAnchor != null)
			return this.getDistance(srcAnchor, tgtAnchor);
		return -1;
	}
	
	private Point getAnchorLocation(Terminal terminal, IStep s) {
		if (s == null || terminal == null)
			return null;
		
		if (Terminal.TOP == terminal) 
			return this.getTopAnchorLocation(s);
		if (Terminal.RIGHT == terminal) 
			return this.getRightAnchorLocation(s);
		if (Terminal.BOTTOM == terminal) 
			return this.getBottomAnchorLocation(s);
		if (Terminal.LEFT == terminal) 
			return this.getLeftAnchorLocation(s);
		
		// Any terminal other than the four sides yields no anchor.
		return null;
	}
	
	private Point getTopAnchorLocation(IStep s) {
		if (s != null && s.getLocation() != null && s.getSize() != null) {
			Point location = s.getLocation();
			Point anchorLocation = new Point();
			// Integer division rounds the half-width down, so a width of 93 puts the anchor 46 to
			// the right of x.
			anchorLocation.x = location.x + (s.getSize().width / 2);
			anchorLocation.y = location.y;
			return anchorLocation;
		}
		return null;
	}

	private Point getRightAnchorLocation(IStep s) {
		if (s != null && s.getLocation() != null && s.getSize() != null) {
			Point location = s.getLocation();
			Dimension size = s.getSize();
			Point anchorLocation = new Point();
			anchorLocation.x = location.x + size.width;
			anchorLocation.y = location.y + (size.height / 2);
			return anchorLocation;
		}
		return null;
	}
	
	private Point getBottomAnchorLocation(IStep s) {
		if (s != null && s.getLocation() != null && s.getSize() != null) {
			Point location = s.getLocation();
			Dimension size = s.getSize();
			Point anchorLocation = new Point();
			anchorLocation.x = location.x + size.width / 2;
			anchorLocation.y = location.y + size.height;
			return anchorLocation;
		}
		return null;
	}
	
	private Point getLeftAnchorLocation(IStep s) {
		if (s != null && s.getLocation() != null && s.getSize() != null) {
			Point location = s.getLocation();
			Dimension size = s.getSize();
			Point anchorLocation = new Point();
			anchorLocation.x = location.x;
			anchorLocation.y = location.y + (size.height / 2);
			return anchorLocation;
		}
		return null;
	}
	
	private double getDistance(Point p1, Point p2) {
		if (p1 != null && p2 != null) {
			int xDiff = p1.x - p2.x;
			int yDiff = p1.y - p2.y;
			// A real distance is never negative, so the -1 result stays distinguishable as
			// failure.
			return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		}
		return -1;
	}
}
