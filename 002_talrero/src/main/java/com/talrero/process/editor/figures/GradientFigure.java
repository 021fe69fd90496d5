package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;

/**
 * Rounded box filled with the editor's vertical gradient ("gradientFrom" at the top to
 * "gradientTo" at the bottom) and outlined in the activity border colour.
 */
public class GradientFigure extends Figure {

	private static final int ARC = 10;

	protected void paintFigure(Graphics graphics) {
		ColorRegistry registry = ProcessEditorPlugin.getDefault().getColorRegistry();
		Rectangle r = getBounds().getCopy();
		// One pixel less keeps the outline's right and bottom edges inside the bounds.
		r.width -= 1;
		r.height -= 1;
		// Antialiasing and colours are restored for the painting that follows.
		graphics.pushState();
		graphics.setAntialias(SWT.ON);
		graphics.setForegroundColor(registry.get("gradientFrom"));
		graphics.setBackgroundColor(registry.get("gradientTo"));
		// True fills vertically, from "gradientFrom" at the top to "gradientTo" at the bottom.
		graphics.fillGradient(r, true);
		graphics.setForegroundColor(registry.get("activityBorder"));
		graphics.drawRoundRectangle(r, ARC, ARC);
		graphics.popState();
	}
}
