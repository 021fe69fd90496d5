/*
 * Positions a decoration at an end of a connection. A source decoration gets the second point as
 * its reference. A target decoration is centred on the last point.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ArrowLocator;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EllipseLocator extends ArrowLocator {
	
	/**
	 * @param connection
	 * @param orientation
	 */
	public EllipseLocator(Connection connection, int orientation) {
		super(connection, orientation);
	}
	
	/**
	 * @see org.eclipse.draw2d.Locator#relocate(org.eclipse.draw2d.IFigure)
	 */
	public void relocate(IFigure target) {
		// Starts from the location ArrowLocator computes; for other alignments nothing more is
		// changed.
		PointList points = getConnection().getPoints();
		RotatableDecoration arrow = (RotatableDecoration) target;
		arrow.setLocation(getLocation(points));
		if (getAlignment() == SOURCE) {
			arrow.setReferencePoint(points.getPoint(1));
		} else if (getAlignment() == TARGET) {
			// Centres the figure on the end point: a 10x10 figure ending at (100,50) is placed at
			// (95,45).
			Point p = points.getPoint(points.size() - 1);
			p.x -= target.getSize().width/2;
			p.y -= target.getSize().height/2;
			arrow.setLocation(p);
		}
	}
	
}
