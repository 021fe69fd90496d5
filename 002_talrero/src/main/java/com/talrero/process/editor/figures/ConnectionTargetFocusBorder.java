/*
 * Draws a connection-target highlight around a step's figure. It paints a two-pixel outline in the
 * registry's selection-border color, with a gap at the middle of each side, and an arrowhead image
 * on each of the four sides. The constructors size this figure to the owner's bounds plus a
 * margin. paintFigure recomputes the step rectangle on every paint, so the outline follows the
 * owner's current bounds. connectSource picks whether the arrows point outward or inward, and
 * direction picks the one side that also gets the highlighted, non-OFF image.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ConnectionTargetFocusBorder extends Figure {

	/**
	 * Side whose arrow is drawn highlighted. Only SWT.UP, DOWN, LEFT and RIGHT match a case in
	 * paintFigure; the one-argument constructor keeps the RIGHT default.
	 */
	private int direction = SWT.RIGHT;
	/**
	 * Margin used to grow this figure around the owner: triSize on the left and right, and twice
	 * triSize on the top and bottom.
	 */
	private int triSize = 7;
	private Point anchorPoint;
	private GraphicalEditPart ep;
	/**
	 * Reassigned for each image drawn in paintFigure, so after a paint it holds the last image
	 * drawn.
	 */
	protected Image connectionDragImage;
	/**
	 * When true the arrows point away from the step, with the up image above it. When false each
	 * side's image is swapped so the arrows point toward the step.
	 */
	private boolean connectSource = false;

	public ConnectionTargetFocusBorder (GraphicalEditPart owner, int direction, Point anchorPoint, Boolean connectSource) {
		this.ep = owner;
		this.direction = direction;
		this.connectSource = connectSource;

		// Owner bounds are converted to absolute coordinates and then into the root contents
		// figure's coordinates, the same space paintFigure draws in.
		Rectangle b = this.ep.getFigure().getBounds().getCopy();
		this.ep.getFigure().translateToAbsolute(b);
		((GraphicalEditPart)this.ep.getRoot().getContents()).getFigure().translateToRelative(b);

		// Example: owner bounds (100,50) with size 80x40 and no translation give (93,36,94,68).
		setBounds(new Rectangle(b.x - this.triSize, b.y  - this.triSize * 2,
				b.width + this.triSize * 2, b.height + this.triSize * 4));
		setAnchorPoint(anchorPoint);
	}

	/**
	 * Bounds here are translated only to absolute coordinates. direction stays RIGHT,
	 * connectSource stays false, and no anchor point is set.
	 */
	public ConnectionTargetFocusBorder(GraphicalEditPart owner) {
		this.ep = owner;

		Rectangle b = this.ep.getFigure().getBounds().getCopy();
		this.ep.getFigure().translateToAbsolute(b);
		setBounds(new Rectangle(b.x - this.triSize, b.y  - this.triSize * 2,
				b.width + this.triSize * 2, b.height + this.triSize * 4));
	}

	protected Color getBorderColor() {
		return ColorConstants.black;
	}

	protected Color getFillColor() {
		return ColorConstants.black;
	}

	public void setAnchorPoint(Point p) {
		this.anchorPoint = p;
	}

	@Override
	public void paintFigure(Graphics g) {
		// slotSize is half the width of each side's midpoint gap. adjustment is how far each arrow
		// image overlaps the outline: 4 pixels, or 2 for the part kinds tested below.
		int slotSize = 4;
		int adjustment = 4;
		if (this.ep instanceof ContainerStepPart ||
			this.ep instanceof EventStepEditPart ||
			this.ep instanceof GatewayStepEditPart||
			this.ep instanceof AnnotationNodePart){
			adjustment =2;
		}

		g.setLineWidth(2);
		g.setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_STEP_SELECTION_BORDER"));
		// ContainerStepPart is tested first and uses its CompositeFigure's local bounds
		// untranslated. Other step parts and annotation nodes use their base figure converted to
		// absolute coordinates.
		Rectangle stepBounds = this.ep.getFigure().getBounds().getCopy();
		if ( this.ep instanceof ContainerStepPart ) {
			stepBounds = ((CompositeFigure) ((ContainerStepPart)this.ep).getFigure()).getLocalBounds().getCopy();
		}
		else if (ep instanceof AbstractStepPart) {
			stepBounds = ((AbstractStepPart) ep).getBaseFigure().getBounds().getCopy();
			this.ep.getFigure().translateToAbsolute(stepBounds);
		} else if(ep instanceof AnnotationNodePart) {
			stepBounds = ((AnnotationNodePart) ep).getBaseFigure().getBounds().getCopy();
			this.ep.getFigure().translateToAbsolute(stepBounds);
		}
		((GraphicalEditPart)this.ep.getRoot().getContents()).getFigure().translateToRelative(stepBounds);

		// Each side is two segments leaving an 8-pixel gap at its middle, and each segment
		// overruns the corner by one pixel so the lines join. Example: x=100 and width=80 give
		// 99–136 and 144–181.
		g.drawLine(stepBounds.x - 1, stepBounds.y,
				stepBounds.x + stepBounds.width/2 - slotSize, stepBounds.y);
		g.drawLine(stepBounds.x + stepBounds.width/2 + slotSize, stepBounds.y,
				stepBounds.x + stepBounds.width + 1, stepBounds.y);

		g.drawLine(stepBounds.x + stepBounds.width, stepBounds.y - 1,
				stepBounds.x + stepBounds.width, stepBounds.y + stepBounds.height/2 - slotSize);
		g.drawLine(stepBounds.x + stepBounds.width, stepBounds.y + stepBounds.height/2 + slotSize,
				stepBounds.x + stepBounds.width, stepBounds.y + stepBounds.height + 1);

		g.drawLine(stepBounds.x + stepBounds.width + 1, stepBounds.y + stepBounds.height,
				stepBounds.x + stepBounds.width/2 + slotSize, stepBounds.y + stepBounds.height);
		g.drawLine(stepBounds.x + stepBounds.width/2 - slotSize, stepBounds.y + stepBounds.height,
				stepBounds.x - 1, stepBounds.y + stepBounds.height);

		g.drawLine(stepBounds.x, stepBounds.y + stepBounds.height + 1, stepBounds.x, stepBounds.y + stepBounds.height/2 + slotSize);
		g.drawLine(stepBounds.x, stepBounds.y + stepBounds.height/2 - slotSize, stepBounds.x, stepBounds.y - 1);


		// One OFF arrow per side. The top image's bottom edge sits adjustment pixels below the top
		// line, and the bottom image starts adjustment pixels above the bottom line. The side
		// images are centered on height/2.
		if (this.connectSource){
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_up_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
					stepBounds.y - connectionDragImage.getBounds().height + adjustment);
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_down_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
					stepBounds.y + stepBounds.height - adjustment);
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_right_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width - adjustment,
					stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_left_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x - connectionDragImage.getBounds().width + adjustment,
					stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
			// Draws the highlighted image over the OFF image on the side named by direction. Any
			// other value leaves all four sides OFF.
			switch (this.direction) {
				case SWT.UP:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_up.png");
					g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
							stepBounds.y - connectionDragImage.getBounds().height + adjustment);
					break;
				case SWT.DOWN:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_down.png");
					g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
							stepBounds.y + stepBounds.height - adjustment);
					break;
				case SWT.RIGHT:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_right.png");
					g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width - adjustment,
							stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
					break;
				case SWT.LEFT:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_left.png");
					g.drawImage(connectionDragImage, stepBounds.x - connectionDragImage.getBounds().width + adjustment,
							stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
					break;
			}
		} else {
			// Inward set: each side gets the opposite-pointing image, such as the down arrow above
			// the step.
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_down_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
					stepBounds.y - connectionDragImage.getBounds().height + adjustment);
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_up_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
					stepBounds.y + stepBounds.height - adjustment);
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_left_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width - adjustment,
					stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
			connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_right_OFF.png");
			g.drawImage(connectionDragImage, stepBounds.x - connectionDragImage.getBounds().width + adjustment,
					stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
			// Each highlighted image goes on the side opposite its name, so UP draws the up arrow
			// below the step, matching the inward set.
			switch (this.direction) {
				case SWT.UP:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_up.png");
					g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
							stepBounds.y + stepBounds.height - adjustment);
					break;
				case SWT.DOWN:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_down.png");
					g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width/2 - connectionDragImage.getBounds().width/2,
							stepBounds.y - connectionDragImage.getBounds().height + adjustment);
					break;
				case SWT.LEFT:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_left.png");
					g.drawImage(connectionDragImage, stepBounds.x + stepBounds.width - adjustment,
							stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
					break;
				case SWT.RIGHT:
					connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_right.png");
					g.drawImage(connectionDragImage, stepBounds.x - connectionDragImage.getBounds().width + adjustment,
							stepBounds.y + stepBounds.height/2 - connectionDragImage.getBounds().height/2);
					break;
			}
		}
	}
}
