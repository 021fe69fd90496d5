package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.TreeSearch;
import org.eclipse.draw2d.geometry.Point;

/**
 * Extends LayeredPane and overrides paintFigure() and
 * findFigureAt() to determine when the grab bar of a 
 * Pool is selected versus a swimlane or Pool
 * inside a Pool. This allows mouse events to be
 * captured corectly on this figure.
 */

public class PoolLayeredPane extends LayeredPane {

	PoolFigure poolFigure;

	/**
	 * @see org.eclipse.draw2d.Figure#paintFigure(Graphics)
	 */
	public void paintFigure(Graphics graphics) {	

		super.paintFigure(graphics);
	}

	/**
	 * @see org.eclipse.draw2d.LayeredPane#findFigureAt(int, int, TreeSearch)
	 */
	public IFigure findFigureAt(int x, int y, TreeSearch search) {
		// The border's grab bar is checked before the bounds test, so a click on it selects the
		// pool itself and not a child.
		if (((PoolBorder)this.getBorder()).isPointInGrabBar(new Point(x, y)))
			return this;

		if (!containsPoint(x, y))
			return null;

		if (search.prune(this))
			return null;

		// Children get the hit before the pane does, so swimlanes inside the pool stay selectable.
		IFigure child = findDescendantAtExcluding(x, y, search);
		if (child != null)
			return child;

		if (search.accept(this))
			return this;

		return null;
	}

	/**
	 * allows the setting of the original PoolFigure
	 * @param figure
	 */
	public void setPoolFigure(PoolFigure figure) {
		this.poolFigure = figure;
	}

	/**
	 * returns the original PoolFigure
	 * @return
	 */
	public IFigure getPoolFigure() {
		return this.poolFigure;
	}

	/**
	 * @see org.eclipse.draw2d.Figure#containsPoint(int,int)
	 */
	public boolean containsPoint(int x, int y) {

		// first check if a grab bar was clicked
		if (((PoolBorder)this.getBorder()).isPointInGrabBar(new Point(x, y)))
			return true;

		// then check if a swimlane was clicked. 
		// if so, always forward it to the actual Pool
		if (poolFigure.getBounds().contains(new Point(x, y))) {
			return true;
		}

		return false;
	}
}
