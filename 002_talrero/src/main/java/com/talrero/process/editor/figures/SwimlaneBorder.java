/*
 * Draws a swimlane's header strip (the grab bar) and its one-pixel outline. In horizontal
 * orientation the bar is a strip down the left side, and the name is drawn as rotated text.
 * Otherwise the bar runs across the top, and the name is drawn as plain text. Each paint stores
 * the bar rectangle for later isPointInGrabBar hit tests. getInsets stores the figure that
 * isPointInCollapseImage checks. The label colour is created and disposed within every paint call.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.GraphicsUtils;
import com.talrero.process.model.IPool;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SwimlaneBorder extends LineBorder {
	
	/**
	 * Thickness of the header strip in pixels; used as the strip's width when horizontal and its
	 * height when vertical.
	 */
	private int grabBarWidth = 30;
	
	/**
	 * Returned by getPreferredSize; the width constructor rebuilds it, but setGrabBarWidth alone
	 * leaves it unchanged.
	 */
	private Dimension grabBarSize = new Dimension(grabBarWidth, 18);
	
	/**
	 * Overwritten on every paint from the swimlane model's name, so setName only affects getName
	 * until the next paint.
	 */
	private String name = Messages.getString("FigureName.swimlane"); //$NON-NLS-1$
	
	/**
	 * Non-null only while paint runs; it is disposed and cleared at the end, so getLabelColor
	 * returns null outside painting.
	 */
	private Color labelColor;
	
	private int addClickImageWidth = 16;
	
	private int addClickImageHeight = 16;
	
	private Image addClickImage;

	private Rectangle rectAddClick;
	
	private boolean showAddButton;

	/**
	 * Keeps the field defaults and skips the line width and grey colour that the other
	 * constructors set.
	 */
	public SwimlaneBorder() {}
	
	public SwimlaneBorder(String name) {
		this(30, name);
	}

	public SwimlaneBorder(int width) {
		this(width, null);
	}

	/**
	 * A null name leaves the default name in place, because setName ignores null.
	 */
	public SwimlaneBorder(int width, String name) {
		super();
		setWidth(1);
		setName(name);
		setGrabBarWidth(width);
		setColor(new Color(null, 224, 224, 224));
		this.grabBarSize = new Dimension(width, 18);
	}
	
	/**
	 * Also remembers the figure for isPointInCollapseImage; the cast means any figure other than a
	 * SwimlaneFigure throws ClassCastException.
	 */
	public Insets getInsets(IFigure figure) {
		swimlaneFigure = figure;
		if (((SwimlaneFigure) figure).getOrientation() == IPool.Orientation.HORIZONTAL)
			return new Insets(2, 2, 2, 2);
		return new Insets(2, 2, 2, 2);
	}
	
	public Dimension getPreferredSize() {
		return grabBarSize;
	}
	
	private IFigure swimlaneFigure;
	
	protected Rectangle grabBarRect;
	
	public void paint(IFigure figure, Graphics graphics, Insets insets) {

		// Works on a copy so that later geometry calls cannot move the figure's own bounds.
		Rectangle bounds = figure.getBounds().getCopy();
		name = ((SwimlaneFigure)figure).getModel().getName().trim();
		if (name == null || "".equals(name)) name = Messages.getString("FigureName.swimlane");
		// A fresh SWT colour built from the model's RGB label colour; it is disposed after
		// drawing.
		labelColor = new Color(Display.getDefault(), 
				((SwimlaneFigure)figure).swimlane.getLabelColor().getR(), 
				((SwimlaneFigure)figure).swimlane.getLabelColor().getG(), 
				((SwimlaneFigure)figure).swimlane.getLabelColor().getB());
		
		
		if (((SwimlaneFigure) figure).getOrientation() == IPool.Orientation.HORIZONTAL) {
			// Calculate the grabBarRect
			Rectangle tempRectangle = new Rectangle(bounds.x, bounds.y,
					grabBarWidth, bounds.height);
			// Stored as a copy, so later use of tempRectangle cannot change the hit-test area.
			grabBarRect = tempRectangle.getCopy();

			// Truncated against the height, because the rotated text runs along the vertical
			// strip.
			name = PoolBorder.truncateName(name, figure, bounds.height);
			Label label = new Label(name);
			label.setFont(figure.getFont());
			label.setTextAlignment(PositionConstants.CENTER);
			label.setSize(grabBarWidth, bounds.height);
			// The label is never added to a figure; it only measures the text width used to centre
			// the name.
			Rectangle textBounds = label.getTextBounds();

			// Fill the grab bar
			graphics.setBackgroundColor(labelColor);
			// Renders the name rotated into an image whose background is the label colour, so it
			// blends with the filled bar.
			Image nameImage = GraphicsUtils.createRotatedText(name, figure
					.getFont(), ProcessEditorPlugin.getDefault()
					.getColorRegistry().get("COLOR_BLACK"), graphics
					.getBackgroundColor(), -1);
			graphics.fillRectangle(tempRectangle);

			graphics.setForegroundColor(ProcessEditorPlugin.getDefault()
					.getColorRegistry().get("COLOR_DARK_GRAY"));
			// Dark grey separator along the right edge of the bar.
			graphics.drawLine(new Point(tempRectangle.getTopRight()),
					new Point(tempRectangle.getBottomRight()));

			// Draw the name string
			graphics.translate(tempRectangle.getLeft().x + 6,
					tempRectangle.getLeft().y - textBounds.width / 2);
			// The origin was moved 6 px right of the bar's left edge and up by half the text width
			// from the bar's vertical middle. Example: y=100, height=200, text width 80 gives a
			// start at y=160.
			graphics.drawImage(nameImage, new Point(0, 0));
			
	    	// The image is created on every paint, so it is disposed immediately after drawing.
	    	nameImage.dispose();
			graphics.restoreState();

		} else {
			// Calculate the grabBarRect
			Rectangle tempRectangle = new Rectangle(bounds.x, bounds.y,
					bounds.width, grabBarWidth);
			grabBarRect = tempRectangle.getCopy();

			// Truncated against the width, because the text runs along the horizontal strip.
			name = PoolBorder.truncateName(name, figure, bounds.width);
			Label label = new Label(name);
			label.setFont(figure.getFont());
			label.setTextAlignment(PositionConstants.CENTER);
			label.setSize(bounds.width, grabBarWidth);			
			Rectangle textBounds = label.getTextBounds();

			// Fill the grab bar
			graphics.setBackgroundColor(labelColor);
			graphics.fillRectangle(tempRectangle);
			
			graphics.setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_DARK_GRAY"));
			graphics.drawLine(tempRectangle.getBottomLeft(), tempRectangle.getBottomRight());

			// Draw the name string
			graphics.translate(tempRectangle.getTop().x - textBounds.width / 2,
					tempRectangle.getLeft().y - 6);
			graphics.setBackgroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_BLACK"));
			graphics.setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_BLACK"));
			// The origin is the bar's centre x minus half the text width, and its middle y minus
			// 6. Example: x=0, width=400, text width 60, bar 30 gives (170, 9).
			graphics.drawString(name, new Point(0, 0));
			graphics.restoreState();
			
		}
		
		if (labelColor != null && !labelColor.isDisposed() ) {
			labelColor.dispose();
			labelColor = null;
		}

		// Draw the line border around the figure
		super.paint(figure, graphics, insets);
	}

	/**
	 * Returns false until getInsets has supplied the figure and the click rectangle has been set.
	 */
	public boolean isPointInCollapseImage(int x, int y) {
		Point p = new Point(x, y);
		if (swimlaneFigure == null) {
			return false;
		}
		if (rectAddClick == null) {
			return false;
		}
		return rectAddClick.contains(p);
	}

	public Color getLabelColor() {
		return labelColor;
	}

	public void setGrabBarWidth(int width) {
		this.grabBarWidth = width;
	}
	
    /**
     * Returns false before the first paint, since grabBarRect is only set there or through
     * setGrabBarRect.
     */
    public boolean isPointInGrabBar(Point p) {
        if (this.grabBarRect != null) {
            return this.grabBarRect.contains(p);
        } else {
            return false;
        }
    }

	public int getGrabBarWidth() {
		return grabBarWidth;
	}

	public String getName() {
		return name;		
	}

	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}
	}

	/**
	 * @return the grabBarRect
	 */
	public Rectangle getGrabBarRect() {
		return grabBarRect;
	}

	/**
	 * @param grabBarRect the grabBarRect to set
	 */
	public void setGrabBarRect(Rectangle grabBarRect) {
		this.grabBarRect = grabBarRect;
	}

	/**
	 * @return the showAddButton
	 */
	public boolean isShowAddButton() {
		return showAddButton;
	}

	/**
	 * @param showAddButton the showAddButton to set
	 */
	public void setShowAddButton(boolean showAddButton) {
		this.showAddButton = showAddButton;
	}
}
