package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.handles.HandleBounds;

/**
 * A figure that takes the baseFigure to compute the bounds. This figure can be used for combined figures,
 * where the location is calculated from the baseFigure
 *
 */
public class CompositeFigure extends Figure implements IFigure, HandleBounds {

    /**
     * When no base figure is set, the figure falls back to itself, so bounds are always defined.
     */
    private Figure baseFigure;

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.gef.handles.HandleBounds#getHandleBounds()
     */
    @Override
    public Rectangle getHandleBounds() {
        // A copy is returned, so callers can modify it without moving the base figure.
        return getBaseFigure().getBounds().getCopy();
    }

    /**
     * Returns the bounds of the base figure in absolute coordinates.
     *
     * @return the local bounds rect
     */
    public Rectangle getLocalBounds() {
        org.eclipse.draw2d.geometry.Rectangle rect = getBaseFigure().getBounds().getCopy();
        // Converts the copy to absolute coordinates. The base figure's own bounds are left
        // unchanged.
        translateToAbsolute(rect);
        return rect;
    }
    
    public void setBaseFigure(Figure baseFigure) {
    	this.baseFigure = baseFigure;
    }
    
    public Figure getBaseFigure() {
    	if (baseFigure == null) {
    		return this;
    	} else {
    		return baseFigure;
    	}
    }

}
