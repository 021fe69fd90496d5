/*
 * Fixed 50 by 50 figure that draws a subprocess image at the location stored in its step model.
 * The step is kept from construction. paintFigure draws the image first and then lets the
 * superclass paint.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IStep;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class CollapsedImageFigure extends Figure {

    IStep step;

    public CollapsedImageFigure(IStep model) {
        this.step = model;
        this.setSize(50, 50);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
     */
    @Override
    public void paintFigure(Graphics graphics) {
        // The position comes from the step model rather than from this figure's own bounds, so the
        // image follows the model location.
        Point location = new Point(step.getLocation().x, step.getLocation().y);
        Rectangle bounds = new Rectangle(location, new Dimension(50, 50));

        Label label = new Label(ProcessEditorPlugin.getDefault().getImage("Subprocess_200x125.svg"));
        graphics.drawImage(label.getIcon(), location.x, location.y);
        super.paintFigure(graphics);
    }

}
