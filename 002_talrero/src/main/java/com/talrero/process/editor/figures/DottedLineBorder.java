/*
 * Line border that draws a dotted, translucent outline in blue by default, or in a given colour.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;

public class DottedLineBorder extends LineBorder {

	public DottedLineBorder(int width) {
		super(width);
		super.setColor(ColorConstants.blue);
	}

	public DottedLineBorder(int width,Color color) {
		super(width);
		super.setColor(color);
	}

	public Insets getInsets(IFigure figure) {
		// The insets are always 2 pixels on every side, whatever the line width.
		return new Insets(2, 2, 2, 2);
	}
	
	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		// Line style and alpha are set on the shared graphics before LineBorder paints.
		graphics.setLineStyle(Graphics.LINE_DOT);
		graphics.setAlpha(155);
		super.paint(figure, graphics, insets);
	}
}
