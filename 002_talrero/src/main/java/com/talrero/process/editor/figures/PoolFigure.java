package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.ui.PlatformUI;

/**
 * defines the Pool figure which includes the pane for swimlane
 * containment. Paints a hatched background for an external pool.
 */

public class PoolFigure extends Figure {

	private IFigure pane; // the pane for swimlane containment
	private IPoolStep step; // model reference	
	private Pattern pattern;

	/**
	 * @param poolStep
	 */
	public PoolFigure(IPoolStep poolStep) {
		super();

		this.step = poolStep;

		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());

		// With a StackLayout the swimlane pane fills the whole figure.
		setLayoutManager(new StackLayout());
		add(pane);

		// set the background color to the Pool Background Color
		setBackgroundColor(ProcessEditorPlugin
				.getDefault().
				getColorRegistry().get(
						"COLOR_POOL_INTERIOR")); //$NON-NLS-1$
		// Not opaque, so the framework paints no plain background; paintFigure draws its own
		// translucent fill.
		setOpaque(false);		
	}

	protected void paintFigure(Graphics graphics) {
		
		// paint background colour
		Rectangle rect = getBounds().getCopy();

		// The grab bar width is taken from the first swimlane in the parent; with none, the fill
		// starts at the edge.
		List children = getParent().getChildren();
		SwimlaneBorder swimlaneBorder = null;
		int grabBarWidth = 0;
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof SwimlaneFigures) {
				SwimlaneFigure swimlane = (SwimlaneFigure)((Figure)child).getChildren().get(0);
				swimlaneBorder = (SwimlaneBorder) swimlane.getBorder();
				break;
			}
		}
		if (swimlaneBorder != null)
			grabBarWidth = swimlaneBorder.getGrabBarWidth();
		
		if (step.getPool().isExternal()) {
			graphics.setAlpha(50);
			// A fresh Pattern on every paint, disposed at the end of this method.
			pattern = new Pattern(PlatformUI.getWorkbench().getDisplay(), ProcessEditorPlugin.getDefault().getImage("16.hash.thinner.png"));
			// An exception when setting the pattern is swallowed, so the fill still happens, just
			// without the hatching.
			try { graphics.setBackgroundPattern(pattern); } catch (RuntimeException e) { }

			if (step.getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
				// Leaves out the swimlane grab bar strip on the side that matches the orientation.
				graphics.fillRectangle(new Rectangle(rect.x + grabBarWidth, rect.y, rect.width - grabBarWidth, rect.height));
			} else {
				graphics.fillRectangle(new Rectangle(rect.x, rect.y + grabBarWidth, rect.width, rect.height - grabBarWidth));
			}
		} else {
			graphics.setAlpha(30);
			graphics.fillRectangle(rect);
		}
		
		if (pattern != null) {
			// The pattern is taken off the graphics before it is disposed, so no disposed pattern
			// stays set.
			try { graphics.setBackgroundPattern(null); } catch (RuntimeException e) { }
			pattern.dispose();
			pattern = null;
		}
		graphics.restoreState();
	}

	/**
	 * returns the pane for swimlane containment
	 * 
	 * @see org.eclipse.gef.GraphicalEditPart#getContentsPane()
	 * @return IFigure
	 */
	public IFigure getContentsPane() {
		return pane;
	}

	/**
	 * @return IPoolStep
	 */
	public IPoolStep getModel() {
		return step;
	}

	/**
	 * @see org.eclipse.draw2d.IFigure#validate()
	 */
	public void validate() {
		// Skips the layout pass when nothing changed since the last one.
		if (isValid()) {
			return;
		}
		super.validate();
	}

	/**
	 * @see org.eclipse.draw2d.IFigure#invalidate()
	 */
	public void invalidate() {
		// Invalidate only if this figure has previously been validated.
		if (isValid()) {
			// Only passes on invalidation once, until the next validate, which avoids repeated
			// invalidation.
			super.invalidate();
		}
	}

	protected boolean useLocalCoordinates() {
		return true;
	}

}
