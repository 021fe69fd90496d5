/*
 * A Draw2D figure for one swimlane in a pool. It keeps the model's size in step with its bounds
 * and decides which pool nodes belong to it by position. A node's model location is offset by the
 * grandparent's client area and tested against this figure's client area. getChildSteps refreshes
 * the shared childSteps list, which getChildBoundsWithoutRecalc and getChildStepList read without
 * refreshing. setPoolEditPart must be called before either child-bounds method, because both
 * dereference the pool part.
 */
package com.talrero.process.editor.figures;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

public class SwimlaneFigure extends Figure {

	/**
	 * A model size with a zero or negative side is replaced by the default pool dimension for the
	 * orientation.
	 */
	public SwimlaneFigure(ISwimlane swimlane, IPool.Orientation orientation) {
		this.swimlane = swimlane;
		this.orientation = orientation;
		// The border's name is replaced from the model on every paint.
		setBorder(new SwimlaneBorder(
				Messages.getString("FigureName.swimlane"))); //$NON-NLS-1$
		if (!validateSize()) {
			if (orientation == IPool.Orientation.HORIZONTAL) {
				this.swimlane.setSize(IModelerConstants.DEFAULT_HORIZONTAL_POOL_DIMENSION);
			} else {
				this.swimlane.setSize(IModelerConstants.DEFAULT_VERTICAL_POOL_DIMENSION);
			}
		}
		
		this.setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_DARK_GRAY"));
		setOpaque(false);
	}
	
	protected void paintFigure(Graphics graphics) {
		Rectangle rect = getBounds().getCopy();
		// An alpha of 245 out of 255 gives a nearly opaque fill in the background colour, even
		// though the figure is marked non-opaque.
		graphics.setAlpha(245);
		graphics.fillRectangle(rect);
		super.paintFigure(graphics);
	}

	/**
	 * Writes the new width and height into the model's size object in place, so resizing the
	 * figure resizes the model.
	 */
	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
		getModel().getSize().width = rect.width;
		getModel().getSize().height = rect.height;
	}

	/**
	 * Package-visible; SwimlaneBorder reads it directly for the label colour.
	 */
	ISwimlane swimlane;

	IFigure pane;

	IPool.Orientation orientation;

	List<IStep> childSteps = new ArrayList<IStep>();

	/**
	 * Ignores the hints and overwrites Figure's cached minSize with the constant for the
	 * orientation.
	 */
	public Dimension getMinimumSize(int width, int height) {
		if (orientation == IPool.Orientation.HORIZONTAL) {
			minSize = ProcessEditorUtils
					.getDimension(IModelerConstants.MINIMUM_HORIZONTAL_SWIMLANE_DIMENSION);
		} else {
			minSize = ProcessEditorUtils
					.getDimension(IModelerConstants.MINIMUM_VERTICAL_SWIMLANE_DIMENSION);
		}

		return minSize;
	}

	private PoolEditPart poolEditPart;

	public void setPoolEditPart(PoolEditPart poolPart) {
		this.poolEditPart = poolPart;

	}

	/**
	 * Returns the union of the bounds of the steps lying in this swimlane.
	 * 
	 * @return Rectangle the union, or null if the swimlane has no steps.
	 */
	public Rectangle getChildBounds() {
		List<IStep> childSteps = getChildSteps();
		Rectangle childBounds = null;
		
		List children = poolEditPart.getChildren();
		for (int i = 0; i < children.size(); i++) {
			GraphicalEditPart part = (GraphicalEditPart) children.get(i);
			// Only step parts whose model lies in this lane count; their base figure bounds are
			// merged.
			if (part instanceof AbstractStepPart &&
					childSteps.contains(((AbstractStepPart)part).getStepModel())) {
				Rectangle figureBounds = 
					((AbstractStepPart)part).getBaseFigure().getBounds();
				if (childBounds == null) {
					// Copies the first bounds so that union does not grow a child figure's own
					// rectangle.
					childBounds = new Rectangle(figureBounds);
				} else {
					childBounds.union(figureBounds);
				}
			}
		}
		return childBounds;
	}

	public Rectangle getChildBoundsWithoutRecalc() {
		// Starts from a minimum-size rectangle at the client-area origin, so the result is never
		// smaller than the minimum size.
		Rectangle childBounds = new Rectangle(getClientArea()
				.getLocation(), getMinimumSize(0,0));
		
		List children = poolEditPart.getChildren();
		// True when this lane is the last child of the swimlanes figure; matched by model
		// equality.
		boolean lastLane = false;
		List swChildren = poolEditPart.getSwimlanesFigure().getChildren();
		for (int i = 0; i < swChildren.size(); i++) {
			if (((SwimlaneFigure)swChildren.get(i)).getModel().equals(getModel())) {
				if (i == swChildren.size()-1)
					lastLane = true;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			GraphicalEditPart part = (GraphicalEditPart) children.get(i);
			// Any AbstractStepPart qualifies; an expanded ContainerStepPart also qualifies, but
			// only in the last lane.
			if ((part instanceof AbstractStepPart) || 
				(part instanceof ContainerStepPart && 
				 !((ContainerStepPart)part).isCollapsed() &&
				 lastLane)) {
				// Uses the cached childSteps without refreshing, so getChildSteps must have run
				// for the result to be current.
				if (childSteps.contains(((AbstractStepPart)part).getStepModel())) {
					INode childModel = ((AbstractStepPart)part).getStepModel();
					Rectangle figureBounds = 
						((AbstractStepPart)part).getFigure().getBounds().getCopy();
					
					// The position comes from the model location rather than the figure's bounds;
					// only the size is taken from the figure.
					Point steploc = new Point(childModel.getLocation().x, childModel.getLocation().y);
					Rectangle parentRect = getParent().getParent().getClientArea().getCopy();
					Point translatedLoc = 
						new Point(steploc.x + parentRect.x, steploc.y + parentRect.y);
					figureBounds.x = translatedLoc.x;
					figureBounds.y = translatedLoc.y;
					childBounds.union(figureBounds);
				}
			}
		}
		return childBounds;
	}

	public void validate() {
		if (isValid()) {
			return;
		}
		super.validate();
	}

	private boolean validateSize() {
		Dimension size = new Dimension(swimlane.getSize().width, swimlane.getSize().height);
		if (size != null && size.height > 0 && size.width > 0) {
			return true;
		}
		return false;
	}

	public ISwimlane getModel() {
		return swimlane;
	}

	/**
	 * Builds a new list without touching the cache. It keeps collapsed containers and all
	 * non-container nodes, and unlike getChildSteps it does not skip boundary events.
	 */
	public List<IStep> listChildSteps() {
		List<IStep> childStepList = new LinkedList<IStep>();
		Rectangle bounds = getClientArea().getCopy();

		List<INode> poolChildren = swimlane.getParent().getChildren();

		for (INode step : poolChildren) {
			if (step instanceof IContainerStep) {
				if ((step instanceof IContainerStep) &&
					(((IContainerStep)step).isCollapsed())) {
					Point steploc = new Point(step.getLocation().x, step.getLocation().y);
					Rectangle parentRect = getParent().getParent().getClientArea().getCopy();
					Point translatedLoc = 
						new Point(steploc.x + parentRect.x + 2, steploc.y + parentRect.y + 2);
					if (bounds.contains(translatedLoc)) {
						childStepList.add((IStep)step);
					}
				}
			} else {
				Point steploc = new Point(step.getLocation().x, step.getLocation().y);
				Rectangle parentRect = getParent().getParent().getClientArea().getCopy();
				Point translatedLoc = 
					new Point(steploc.x + parentRect.x + 2, steploc.y + parentRect.y + 2);
				if (bounds.contains(translatedLoc)) {
					childStepList.add((IStep)step);
				}
			}
		}

		return childStepList;
	}
	
	public List<IStep> getChildSteps() {
		// The same list is reused, so callers that kept the earlier result see the new contents.
		childSteps.clear();
		
		Rectangle bounds = getClientArea().getCopy();

		List<INode> poolChildren = swimlane.getParent().getChildren();

		for (INode step : poolChildren) {
			if (step instanceof IContainerStep) {
				if ((step instanceof IContainerStep) &&
					!(((IContainerStep)step).isCollapsed())) {
					continue;
				}
			} else if (step instanceof IEvent) {
				// Interrupting boundary events are excluded from lane membership.
				if (((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || 
					((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) {
					continue;
				}
			}
			
			Point steploc = new Point(step.getLocation().x, step.getLocation().y);
			Rectangle parentRect = getParent().getParent().getClientArea().getCopy();
			Point translatedLoc = 
				new Point(steploc.x + parentRect.x + 2, steploc.y + parentRect.y + 2);
			if (bounds.contains(translatedLoc)) {
				// The cast requires every matching node to be an IStep, otherwise
				// ClassCastException is thrown.
				childSteps.add((IStep)step);
			}
		}

		return childSteps;
	}
	
	public void setOrientation(IPool.Orientation orientation) {
		this.orientation = orientation;
	}

	public IPool.Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Returns the cache from the last getChildSteps call without recomputing it.
	 */
	public List getChildStepList() {
		return childSteps;
	}
	
	public String toString() {
		return getModel().getName();
	}
}
