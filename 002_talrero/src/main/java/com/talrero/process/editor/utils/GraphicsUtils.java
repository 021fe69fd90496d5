package com.talrero.process.editor.utils;

import org.eclipse.draw2d.ImageUtilities;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Drawing helpers of the process editor.
 */
public class GraphicsUtils {

	private GraphicsUtils() {
	}

	/**
	 * Renders the text into a new image turned by a quarter: counter-clockwise (read from bottom
	 * to top) for a negative direction, clockwise otherwise. The caller disposes the image.
	 */
	public static Image createRotatedText(String text, Font font, Color foreground, Color background, int direction) {
		Image image = ImageUtilities.createRotatedImageOfString(text, font, foreground, background);
		if (direction < 0) {
			return image;
		}
		// A half turn of the counter-clockwise image gives the clockwise one.
		ImageData source = image.getImageData();
		// A half turn keeps the width and height, so the copy has the source's size, depth and
		// palette.
		ImageData turned = new ImageData(source.width, source.height, source.depth, source.palette);
		for (int y = 0; y < source.height; y++) {
			for (int x = 0; x < source.width; x++) {
				// Each pixel goes to the opposite corner, e.g. in a 10×40 image (0, 0) lands at
				// (9, 39).
				turned.setPixel(source.width - 1 - x, source.height - 1 - y, source.getPixel(x, y));
			}
		}
		Image result = new Image(image.getDevice(), turned);
		// The counter-clockwise image is freed here, and only the result passes to the caller.
		image.dispose();
		return result;
	}
}
