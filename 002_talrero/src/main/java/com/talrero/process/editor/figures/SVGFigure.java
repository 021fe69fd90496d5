package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Figure showing one of the plug-in's SVG images (icons/&lt;uri&gt;), stretched over its client area.
 * SVG is not rendered here: the figure paints a plain placeholder for the image, the outline its
 * name stands for (an event circle, a gateway diamond, or the rounded box of a task or
 * subprocess), in the colour the name gives (green, red or orange; grey otherwise).
 */
public class SVGFigure extends Figure {

	private String uri;

	public void setURI(String uri) {
		this.uri = uri;
		// Only the picture changes, not the size, so a repaint is enough.
		repaint();
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// Without an image only the background painted above shows.
		if (uri == null) {
			return;
		}
		Rectangle r = getClientArea().getCopy();
		// One pixel less keeps the outline's right and bottom edges inside the client area.
		r.width -= 1;
		r.height -= 1;
		graphics.pushState();
		graphics.setAntialias(SWT.ON);
		graphics.setForegroundColor(getShapeColor());
		graphics.setBackgroundColor(ColorConstants.white);
		// The first test that matches decides: a name starting with "Event" is a circle even if it
		// also contains "Gateway".
		if (uri.startsWith("Event")) {
			graphics.fillOval(r);
			graphics.drawOval(r);
		} else if (uri.contains("Gateway")) {
			PointList diamond = new PointList();
			// The diamond's corners are the midpoints of the rectangle's sides, clockwise from the
			// top.
			diamond.addPoint(r.getTop());
			diamond.addPoint(r.getRight());
			diamond.addPoint(r.getBottom());
			diamond.addPoint(r.getLeft());
			graphics.fillPolygon(diamond);
			graphics.drawPolygon(diamond);
		} else {
			graphics.fillRoundRectangle(r, 10, 10);
			graphics.drawRoundRectangle(r, 10, 10);
		}
		graphics.popState();
	}

	private Color getShapeColor() {
		// The first colour word found wins, so a name holding both "Green" and "Red" is green;
		// "Orang" matches anywhere in the name.
		if (uri.contains("Green")) {
			return ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_DARK_GREEN");
		} else if (uri.contains("Red")) {
			return ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_DARK_RED");
		} else if (uri.contains("Orang")) {
			return ColorConstants.orange;
		}
		return ColorConstants.darkGray;
	}
}
