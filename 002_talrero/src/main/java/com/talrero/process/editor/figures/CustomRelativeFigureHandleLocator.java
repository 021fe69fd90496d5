package com.talrero.process.editor.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.handles.RelativeHandleLocator;

/** This class allows to place resize handles at an offset from the bounding box of a Figure.
* The handle is first placed as in RelativeHandleLocator and then moved inward by the insets.
**/

public class CustomRelativeFigureHandleLocator extends RelativeHandleLocator {
    
    int verticalInset;
    int horizontalInset;
    int location;

    public CustomRelativeFigureHandleLocator(IFigure reference, int location, int verticalInset, int horizontalInset) {
        super(reference, location);
        this.verticalInset = verticalInset;
        this.horizontalInset = horizontalInset;
        this.location = location;
    }

    /**
     * Moves the handle after normal placement: east (8) moves left and west (16) moves right by
     * the horizontal inset; north (1) moves down and south (4) moves up by the vertical inset.
     */
    public void relocate(IFigure target) {
        super.relocate(target);
        Rectangle bounds = target.getBounds();
        // east/west part of the location
        switch (location & 0x18) {
            case 8:
                bounds.x += horizontalInset;
                break;
            case 16:
                bounds.x -= horizontalInset;
                break;
        }
        // north/south part of the location
        switch (location & 5) {
            case 1:
                bounds.y += verticalInset;
                break;
            case 4:
                bounds.y -= verticalInset;
                break;
        }
        // getBounds may return the live rectangle, so setBounds is what triggers the repaint.
        target.setBounds(bounds);
    }
}
