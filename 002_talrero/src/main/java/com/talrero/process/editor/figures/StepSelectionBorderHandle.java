/*
 * Draws a 2-pixel selection border around a step's visible shape, with an 8-pixel gap at the
 * middle of each side. The border is fully opaque for the primary selection and partly transparent
 * otherwise. The shape's bounds come from the owning part, chosen by its type, and paintFigure
 * also resizes the handle to those bounds plus slotSize on every side.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.MoveHandle;

public class StepSelectionBorderHandle extends MoveHandle {
	/**
	 * Half the width of each side's gap, and the margin added around the step.
	 */
	private int slotSize = 4;
	private GraphicalEditPart ep;
	private boolean isPrimary = false;

	public StepSelectionBorderHandle(GraphicalEditPart owner) {
		super(owner);
		this.ep = owner;
	}

	public StepSelectionBorderHandle(GraphicalEditPart owner, Locator loc) {
		super(owner, loc);
		this.ep = owner;
	}

	/**
	 * Left empty so MoveHandle's own setup does not run; all appearance comes from paintFigure.
	 */
	protected void initialize() {
	}

	/**
	 * @see org.eclipse.draw2d.Figure#paintFigure(Graphics)
	 */
	public void paintFigure(Graphics g) {
		g.setLineWidth(2);
		g
				.setForegroundColor(ProcessEditorPlugin.getDefault()
						.getColorRegistry().get(
								"COLOR_STEP_SELECTION_BORDER"));
		if (isPrimary) {
			g.setAlpha(255);
		} else {
			g.setAlpha(100);
		}

		Rectangle stepBounds = ep.getFigure().getBounds().getCopy();

		// Container steps use the composite figure's local bounds as they are; other step parts
		// and annotation parts use their base figure, converted from the parent's coordinates to
		// absolute ones.
		if (ep instanceof ContainerStepPart) {
			stepBounds = ((CompositeFigure) (((ContainerStepPart) ep)
					.getFigure())).getLocalBounds().getCopy();
		} else if (ep instanceof AbstractStepPart) {
			stepBounds = ((AbstractStepPart) ep).getBaseFigure().getBounds()
					.getCopy();
			ep.getFigure().getParent().translateToAbsolute(stepBounds);
		} else if (ep instanceof AnnotationNodePart) {
			stepBounds = ((AnnotationNodePart) ep).getBaseFigure().getBounds()
					.getCopy();
			ep.getFigure().getParent().translateToAbsolute(stepBounds);
		}
		// Converts the absolute bounds into this handle's coordinates before drawing.
		translateToRelative(stepBounds);
		// Example: a step at (10, 20) sized 100x60 gives handle bounds (6, 16, 108, 68).
		setBounds(new Rectangle(stepBounds.x - slotSize, stepBounds.y
				- slotSize, stepBounds.width + slotSize * 2, stepBounds.height
				+ slotSize * 2));
		// Border lines with a gap of slotSize around the middle of each side
		g.drawLine(stepBounds.x - 1, stepBounds.y, stepBounds.x
				+ (stepBounds.width / 2) - slotSize, stepBounds.y);
		// With width 100 the top side runs from x-1 to x+46 and from x+54 to x+101; the extra
		// pixel at each end reaches past the corner.
		g.drawLine(stepBounds.x + (stepBounds.width / 2) + slotSize,
				stepBounds.y, stepBounds.x + stepBounds.width + 1,
				stepBounds.y);
		g.drawLine(stepBounds.x + stepBounds.width, stepBounds.y - 1,
				stepBounds.x + stepBounds.width, stepBounds.y
						+ (stepBounds.height / 2) - slotSize);
		g.drawLine(stepBounds.x + stepBounds.width, stepBounds.y
				+ (stepBounds.height / 2) + slotSize, stepBounds.x
				+ stepBounds.width, stepBounds.y + stepBounds.height + 1);
		g.drawLine(stepBounds.x + stepBounds.width + 1, stepBounds.y
				+ stepBounds.height, stepBounds.x + (stepBounds.width / 2)
				+ slotSize, stepBounds.y + stepBounds.height);
		g.drawLine(stepBounds.x + (stepBounds.width / 2) - slotSize,
				stepBounds.y + stepBounds.height, stepBounds.x - 1, stepBounds.y
						+ stepBounds.height);
		g.drawLine(stepBounds.x, stepBounds.y + stepBounds.height + 1,
				stepBounds.x, stepBounds.y + (stepBounds.height / 2) + slotSize);
		g.drawLine(stepBounds.x, stepBounds.y + (stepBounds.height / 2)
				- slotSize, stepBounds.x, stepBounds.y - 1);
	}

	@Override
	public void validate() {
		// A selected value of 2 is GEF's EditPart.SELECTED_PRIMARY; the flag is set before
		// super.validate so the next paint uses it.
		isPrimary = (getOwner().getSelected() == 2);

		super.validate();
	}

}
