package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

/**
 * Draws a highlight rectangle around the figure of an edit part.
 *
 */

public class HighlightBorder extends Figure {
	
	/**
	 * The edit part whose figure is outlined; bounds are read from it on every paint.
	 */
	private GraphicalEditPart ep = null;
	
	public HighlightBorder(GraphicalEditPart ep) {
		super();
		this.ep = ep;
	}
    /**
     * Runs on every paint rather than in the constructor, so opacity, border and color are set
     * again each time.
     */
    private void initialize() {
    	setOpaque(false);
        setBorder(new LineBorder(4));
        setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_DARK_GRAY"));
    }
	/**
     * Paint the highlight border of the figure
     * @param g the Graphics context
     */
    @Override
    public void paintFigure(Graphics g) {
    	/* nothing to draw while the figure has no parent */
    	if(ep.getFigure().getParent() == null) {
    		return;
    		}
    	
    	initialize();
    	g.pushState();
    	g.setLineWidth(2);
    	/* draw highlight border */
    	g.setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_STEP_SELECTION_BORDER"));
    	// Full opacity, so the border is never blended with what lies beneath it.
    	g.setAlpha(255);

//    	 draw rectangle around local bounds for composite figures (ie. container step part)
    	Rectangle r1 = ep.getFigure().getBounds().getCopy();
    	// Container parts outline their composite figure's local bounds, which are not translated
    	// to absolute here.
    	if(ep instanceof ContainerStepPart){
    		 r1 =((CompositeFigure) ((ContainerStepPart) ep).getFigure()).getLocalBounds().getCopy();
    	}
    	else if(ep instanceof AbstractStepPart){
    		// Step and annotation parts outline only the base figure, leaving out labels around
    		// it, translated to absolute through the figure's parent.
    		r1=((AbstractStepPart) ep).getBaseFigure().getBounds().getCopy();
    		ep.getFigure().getParent().translateToAbsolute(r1);
    	}
    	else if(ep instanceof AnnotationNodePart){
    		r1=((AnnotationNodePart) ep).getBaseFigure().getBounds().getCopy();
    		ep.getFigure().getParent().translateToAbsolute(r1);
    	}
    	else{
    		r1 = ep.getFigure().getBounds().getCopy();
    	ep.getFigure().getParent().translateToAbsolute(r1);
    	}
    	// Moves the absolute rectangle into this figure's coordinates; the border then sets its
    	// own bounds to it, so it follows the part as it moves.
    	translateToRelative(r1);
		Rectangle r = new Rectangle(r1.x, r1.y, r1.width, r1.height);
		setBounds(r);
    	g.drawRectangle(r);
		g.popState();
    }

}
