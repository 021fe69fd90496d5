/*
 * Draws a pool's border. A filled grab bar holds the pool name, along the left edge for a
 * horizontal pool or across the top otherwise, and the inherited line border is drawn around it,
 * dashed for an external pool. getInsets reserves the grab-bar width on the same side the bar is
 * painted. paint records the bar's rectangle so isPointInGrabBar can hit-test it later.
 * setPoolModel must be called before getInsets, paint or getLabelColor, since each reads the pool
 * through the step.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.GraphicsUtils;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import org.eclipse.draw2d.FigureUtilities;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * This class is a GEF implementation of ListBorder but will be used as a 
 * Pool Border.
 */

public class PoolBorder extends LineBorder {


	/**
	 * Thickness of the grab bar in pixels, also used as the inset on the bar's side.
	 */
	protected int grabBarWidth = 30;
	/**
	 * The initializer uses the default width of 30, so the two-argument constructor rebuilds this
	 * after changing the width.
	 */
	protected Dimension grabBarSize = new Dimension(grabBarWidth, 18);
	protected String name = Messages.getString("FigureName.pool"); //$NON-NLS-1$;
	protected Rectangle grabBarRect;
	private IPoolStep poolStep;
	
	public PoolBorder() { }
	
	public PoolBorder(String name) {
		this(30, name);
	}
	
	public PoolBorder(int width) {
		// A null name leaves the default pool name in place, because setName ignores null.
		this(width, null);
	}
	
	public PoolBorder(int width, String name) {
		super();
		this.setName(name);
		this.setGrabBarWidth(width);
		this.setColor(ProcessEditorPlugin.getDefault().getColorRegistry()
				.get("COLOR_BLACK")); //$NON-NLS-1$
		this.grabBarSize = new Dimension(width, 18);
	}
	
	/**
	 * @see org.eclipse.draw2d.AbstractBorder#getInsets(org.eclipse.draw2d.IFigure)
	 */
	public Insets getInsets(IFigure figure) {
		// A horizontal pool puts the bar on the left, so the bar width becomes the left inset;
		// otherwise it becomes the top inset.
		if (poolStep.getPool().getOrientation() == IPool.Orientation.HORIZONTAL)
			return new Insets(this.getWidth(), grabBarWidth, this.getWidth(), this.getWidth());
		else 
			return new Insets(grabBarWidth, this.getWidth(), this.getWidth(), this.getWidth());
	}
	
	public Dimension getPreferredSize() {
		return grabBarSize;
	}

	/**
	 * draws the figure, print out the name appropriate to the orientation of
	 * process
	 */
	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		Rectangle bounds = figure.getBounds().getCopy();

		// fall back to the default pool name when the pool has none
		name = poolStep.getPool().getName();
		if (name == null || "".equals(name)) //$NON-NLS-1$
			name = Messages.getString("FigureName.pool");//$NON-NLS-1$

		if (poolStep.getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {

			// drawn a rotated grab bar on the left
			Rectangle tempRectangle = new Rectangle(bounds.x, bounds.y, grabBarWidth, bounds.height);
			// Kept so that later hit tests by isPointInGrabBar match what was just painted.
			grabBarRect = tempRectangle.getCopy();
			// The name is fitted to the bar's length (the figure height), since the rotated text
			// runs along it.
			name = truncateName(name, figure, bounds.height);
			Label label = new Label(name);
			label.setFont(figure.getFont());
			label.setTextAlignment(PositionConstants.CENTER);
			label.setSize(grabBarWidth, bounds.height);
			Rectangle textBounds = label.getTextBounds();

			Color labelColor = getLabelColor();
			graphics.setBackgroundColor(labelColor);

			// The name is rendered as an image in black text on the label colour, then drawn and
			// disposed below.
			Image nameImage = GraphicsUtils.createRotatedText(name, figure.getFont(), ProcessEditorPlugin
					.getDefault().getColorRegistry().get("COLOR_BLACK"), //$NON-NLS-1$
					labelColor, -1);
			graphics.fillRectangle(tempRectangle);
			
			graphics.setForegroundColor(ProcessEditorPlugin
					.getDefault().getColorRegistry().get(
							"COLOR_DARK_GRAY")); //$NON-NLS-1$
			graphics.drawLine(new Point(tempRectangle.getTopRight()), new Point(tempRectangle.getBottomRight()));

			graphics.translate(tempRectangle.getLeft().x + 6, tempRectangle.getLeft().y - textBounds.width / 2);
			graphics.drawImage(nameImage, new Point(0, 0));

			// getLabelColor builds a new Color on each call, so the colour is disposed here once
			// it has been used.
			if (labelColor != null && !labelColor.isDisposed())
				labelColor.dispose();
			nameImage.dispose();

			graphics.restoreState();
			
			// The dash is set before super.paint so that the inherited line border draws dashed
			// for an external pool.
			if (poolStep.getPool().isExternal()) {
				graphics.setLineDash(new int[] { 10, 3, 10, 3 });
			}
			
			super.paint(figure, graphics, insets);
		} else {
			// In the other orientation the bar spans the full width across the top of the figure.
			Rectangle tempRectangle = new Rectangle(bounds.x, bounds.y, bounds.width, grabBarWidth);
			grabBarRect = tempRectangle.getCopy();
			name = truncateName(name, figure, bounds.width);
			Label label = new Label(name);
			label.setFont(figure.getFont());
			label.setTextAlignment(PositionConstants.CENTER);
			label.setSize(bounds.width, grabBarWidth);
			Rectangle textBounds = label.getTextBounds();

			Color labelColor = getLabelColor();
			graphics.setBackgroundColor(labelColor);
			graphics.fillRectangle(tempRectangle);
			if (labelColor != null && !labelColor.isDisposed())
				labelColor.dispose();

			graphics.setForegroundColor(ProcessEditorPlugin
					.getDefault().getColorRegistry().get(
							"COLOR_DARK_GRAY")); //$NON-NLS-1$
			graphics.drawLine(tempRectangle.getBottomLeft(), tempRectangle
					.getBottomRight());
			graphics.setForegroundColor(ProcessEditorPlugin
					.getDefault().getColorRegistry().get(
							"COLOR_BLACK")); //$NON-NLS-1$
			name = truncateName(name, figure, bounds.height);
			// Starts the string half its measured width left of the bar's top centre, so it is
			// centred horizontally.
			graphics.drawString(label.getText(), tempRectangle.getTop().x
					- textBounds.width / 2, tempRectangle.getLeft().y - 6);
			
			if (poolStep.getPool().isExternal()) {
				graphics.setLineDash(new int[] { 10, 3, 10, 3 });
			}
			
			super.paint(figure, graphics, insets);
		}
	}
	
	public Color getLabelColor() {
		// Builds a fresh SWT Color from the pool's RGB values, and the caller must dispose it.
		Color c = new Color(Display.getDefault(), poolStep.getPool().getLabelColor().getR(), poolStep.getPool().getLabelColor().getG(), poolStep.getPool().getLabelColor().getB());
		labelColor = c;
		return labelColor;
	}
	
	private Color labelColor;

	/**
	 * sets the width of the grab bar
	 * 
	 * @param width
	 */
	public void setGrabBarWidth(int width) {
		grabBarWidth = width;
	}

	/**
	 * Returns border's name
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	public void setPoolModel(IPoolStep poolStep) {
		this.poolStep = poolStep;
	}

	/**
	 * Returns false until paint has set the rectangle, unless setGrabBarRect was called first.
	 */
	public boolean isPointInGrabBar(Point p) {
		if (grabBarRect != null)
			return grabBarRect.contains(p);
		else
			return false;
	}

	public void setName(String name) {
		if (name != null)
			this.name = name;
	}

	/**
	 * cuts off a string long enough that it will fit in when rotated
	 * 
	 * @param name
	 * @param figure
	 * @param width
	 * @return
	 */
	protected static String truncateName(String name, IFigure figure, int width) {
		String truncated = name;
		Font f = figure.getFont();
		// Leaves a 20 pixel margin, so a bar 120 pixels long keeps only prefixes narrower than 100
		// pixels.
		int substringDelim = getLargestSubstringConfinedTo(name, f,
				(width - 20));
		// When the whole name fits, the prefix equals the name and no ellipsis is added; a result
		// of 0 leaves only "...".
		truncated = truncated.substring(0, substringDelim);

		// append elipsis if name was truncated
		if (!truncated.equals(name))
			truncated = truncated.concat("..."); //$NON-NLS-1$

		return truncated;
	}

	/**
	 * return the length of the largest prefix of s whose text width
	 * is less than w
	 */
	private static int getLargestSubstringConfinedTo(String s, Font f, int w) {
		float avg = FigureUtilities.getFontMetrics(f).getAverageCharWidth();
		int min = 0;
		// Invariant: the prefix of length min fits within w, while max is either too wide or one
		// past the end, which is what lets the full name qualify.
		int max = s.length() + 1;
		int guess = 0;
		int guessSize = 0;
		while (max - min > 1) {
			// Each guess moves ahead by the remaining width divided by the average character
			// width, and is then clamped strictly between min and max so the range always shrinks.
			// If every character is 8 pixels wide and w is 100, the first guess of 12 measures 96
			// and sets min to 12. The next guess adds 0, is clamped to 13, measures 104 and sets
			// max to 13, so the result is 12.
			guess += (int) ((w - guessSize) / avg);
			if (guess >= max)
				guess = max - 1;
			if (guess <= min)
				guess = min + 1;
			guessSize = getTextExtents(s.substring(0, guess), f).width;
			if (guessSize < w)
				min = guess;
			else
				max = guess;
		}
		return min;
	}

	private static Dimension getTextExtents(String s, Font f) {
		Dimension d = FigureUtilities.getTextExtents(s, f);
		// use the font's line height as the height of the text
		d.height = FigureUtilities.getFontMetrics(f).getHeight();
		return new Dimension(d.width, d.height);
	}

	public Rectangle getGrabBarRect() {
		return grabBarRect;
	}

	public void setGrabBarRect(Rectangle grabBarRect) {
		this.grabBarRect = grabBarRect;
	}

}
