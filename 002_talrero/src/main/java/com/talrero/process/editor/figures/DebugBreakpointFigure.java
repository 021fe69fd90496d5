/*
 * Shows one image, aligned within its bounds by the value passed to ImageFigure.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.swt.graphics.Image;

public class DebugBreakpointFigure extends ImageFigure {

	public DebugBreakpointFigure(Image img, int northEast) {
		super(img, northEast);
	}
	
	
}
