package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ColorRegistry;

/**
 * Drawer border that fills the rectangle given by getGradientRect with the editor's gradient
 * ("gradientFrom" to "gradientTo"), vertically or horizontally, with rounded corners of the given
 * arc size.
 */
public abstract class GradientBorder extends DrawerBorder {

	private final boolean horizontal;
	private final int arcSize;

	public GradientBorder(boolean horizontal, int arcSize) {
		this.horizontal = horizontal;
		this.arcSize = arcSize;
	}

	/**
	 * Returns the rectangle the gradient fills; null fills the figure's area inside the insets.
	 */
	protected Rectangle getGradientRect() {
		return null;
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		ColorRegistry registry = ProcessEditorPlugin.getDefault().getColorRegistry();
		Rectangle r = getGradientRect();
		if (r == null) {
			r = getPaintRectangle(figure, insets).getCopy();
		}
		// The state is restored afterwards so these colours do not leak into later painting.
		graphics.pushState();
		graphics.setForegroundColor(registry.get("gradientFrom"));
		graphics.setBackgroundColor(registry.get("gradientTo"));
		// The flag means vertical, hence the negation: a horizontal border fills left to right.
		graphics.fillGradient(r, !horizontal);
		graphics.setForegroundColor(registry.get("activityBorder"));
		// One pixel less keeps the outline's right and bottom edges inside the filled rectangle.
		graphics.drawRoundRectangle(new Rectangle(r.x, r.y, r.width - 1, r.height - 1), arcSize, arcSize);
		graphics.popState();
	}

	public Insets getInsets(IFigure figure) {
		// Half the arc on every side, e.g. 5 for an arc of 10, keeps content off the rounded
		// corners.
		return new Insets(arcSize / 2);
	}
}
