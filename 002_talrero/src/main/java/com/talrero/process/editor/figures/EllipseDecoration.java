/*
 * Ellipse used as a connection-end decoration; EllipseLocator sets its position.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Point;

/**
 * An ellipse shaped decoration for connection ends.
 */
public class EllipseDecoration extends Ellipse implements RotatableDecoration {
    
    /**
     * @see org.eclipse.draw2d.RotatableDecoration#setReferencePoint(org.eclipse.draw2d.geometry.Point)
     */
    public void setReferencePoint(Point p) {
        // Point.SINGLETON is a shared scratch point in draw2d, so its value must not be kept past
        // this call.
        Point pt = Point.SINGLETON;
        pt.setLocation(p);
        Point loc = getLocation();
        loc.x += 100;
        pt.negate().translate(loc);
    }

}
