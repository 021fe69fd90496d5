package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This class is used as an image decoration for error and compensation
 * transitions in TransitionShape
 * 
 * 
 */
public class TransitionDecorationImageFigure extends PolygonDecoration {
	private Image decorationImage;
	/**
	 * @param img 
	 * 				decoration image
	 */
	public TransitionDecorationImageFigure(Image img) {
		super();
		setDecorationImage(img);
		// This scale only affects the inherited polygon points, because paintFigure below draws
		// just the image.
		setScale(16.0, 16.0);
	}

	/**
	 * @param img 
	 * 				decoration image
	 */
	public void setDecorationImage(Image img) {
		decorationImage = img;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		if (decorationImage != null) {
			Rectangle area = getClientArea();
			Dimension imageSize = getImageSize();
			
			// The image is centred in the client area, so with a 20-high area at y=0 and a 16-high
			// image it is drawn at y=2.
			int y = (area.height - imageSize.height) / 2 + area.y;
			int x = (area.width - imageSize.width) / 2 + area.x;
			
			graphics.drawImage(decorationImage, x, y);
		}
	}

	private Dimension getImageSize() {
		// This copies the image bounds into a draw2d Rectangle and keeps only the width and
		// height.
		return (new Rectangle(decorationImage.getBounds())).getSize();
	}
}
