/*
 * A container that stacks SwimlaneFigure children using ConstrainedToolBarLayout. The orientation
 * picks the layout's flag and is passed down to existing children, and the minimum size scales one
 * lane's minimum by the lane count.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IPool;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;

public class SwimlaneFigures extends Figure {

	private ConstrainedToolBarLayout layout;
	private IPool.Orientation orientation;

	public SwimlaneFigures() {
		super();
		setOrientation(IPool.Orientation.HORIZONTAL);
	}
	
	public SwimlaneFigures(IPool.Orientation orientation) {
		super();
		setOrientation(orientation);		
	}
	
	/**
	 * Replaces the layout on each call; lanes added later are not updated here.
	 */
	public void setOrientation(IPool.Orientation orientation) {
		this.orientation = orientation;
		layout = new ConstrainedToolBarLayout(false);
		if (orientation == IPool.Orientation.HORIZONTAL) {
			layout = new ConstrainedToolBarLayout(false);
		} else {
			layout = new ConstrainedToolBarLayout(true);
		}
		setChildrenOrientation();
		setLayoutManager(layout);
	}
	
	/**
	 * Requires at least one child, since the first child's minimum is read. Example: a 400x100
	 * minimum and three horizontal lanes gives 400x300.
	 */
	public Dimension getMinimumSize(int hint, int hint2) {
		List children = getChildren();
		int size = children.size();
		
		// Uses the first child's minimum size for every child
		Dimension baseSize = 
			((IFigure)children.get(0)).getMinimumSize(0, 0).getCopy();
		if (orientation == IPool.Orientation.HORIZONTAL) {
			baseSize.height *= size;
		} else {
			baseSize.width *= size;
		}
		
		return baseSize;
	}
	
	public IPool.Orientation getOrientation() {
		return orientation;
	}
	
	protected void setChildrenOrientation() {
		List<SwimlaneFigure> children = getChildren();
		
		for (int i = 0; i < children.size(); i++) {
			SwimlaneFigure sf = children.get(i);
			sf.setOrientation(orientation);
		}
	}
	
	/**
	 * Edits getChildren's list directly; the index applies after removal.
	 */
	public void switchSwimlane(SwimlaneFigure swimlane, int index) {
		List<SwimlaneFigure> children = getChildren();
		
		children.remove(swimlane);
		children.add(index, swimlane);
	}
}
