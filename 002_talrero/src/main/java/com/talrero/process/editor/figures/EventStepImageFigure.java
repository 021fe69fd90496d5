package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * An SVG figure which can draw an optional image in its center.
 */
public class EventStepImageFigure extends SVGFigure {

	/**
	 * The possible positions of the event in the flow.
	 */
	public static enum Position {
		/* Start event (the default) */
		START,
		/* End event */
		END,
		/* Intermediate event */
		INTERMEDIATE
	};

	/** The position of the event in the flow */
	private Position position = Position.START;

	private Image centerImage;

	/**
	 * Create a new EventStepImageFigure figure for a given image.
	 * 
	 * @param imageUri
	 *            URI of the SVG image
	 * @param centerImage
	 *            Optional Image instance
	 */
    public EventStepImageFigure(String imageUri, Image centerImage) {
        super();
        this.centerImage = centerImage;
        setURI(imageUri);
	}

	/**
	 * Draws the figure. First, let the super class draw the figure and then add
	 * the center image.
	 * 
	 * @param graphics
	 *            the graphics context
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle area = getClientArea();

		// draw optional center image
		if (getCenterImage() != null) {
			Dimension imageSize = getImageSize(getCenterImage());
			int y = (area.height - imageSize.height) / 2 + area.y;
			int x = (area.width - imageSize.width) / 2 + area.x;
			// An alpha of 200 out of 255 makes the center image partly transparent, and it stays
			// set on the graphics for the rest of this paint.
			graphics.setAlpha(200);
			graphics.drawImage(getCenterImage(), x, y);
		}
	}

	/**
	 * Sets the image that should be drawn in the center position.
	 * 
	 * @param centerImage
	 *            the image
	 */
	public void setCenterImage(Image centerImage) {
		this.centerImage = centerImage;
		// Revalidate before repaint, so layout sees the new image before it is drawn.
		revalidate();
		repaint();
	}

	protected Image getCenterImage() {
		return centerImage;
	}

	/**
	 * Gets the size of the given image.
	 * 
	 * @param image
	 *            the image
	 * @return the size
	 */
	private static Dimension getImageSize(Image image) {
		return new org.eclipse.draw2d.geometry.Rectangle(image.getBounds())
				.getSize();
	}

	/**
	 * Gets the position of the event in the flow.
	 * 
	 * @return the position
	 */
	public Position getPosition() {
		return position;
	}

	/**
	 * Sets the position of the event in the flow.
	 * 
	 * @param position
	 *            the position
	 */
	public void setPosition(Position position) {
		// Repaints only on a real change; setting the same position again does nothing.
		if (position != getPosition()) {
			this.position = position;
			repaint();
		}
	}
}
