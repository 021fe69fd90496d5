/*
 * Builds the selection handles for a container step, choosing them by the step's collapsed state,
 * the inherited directions value and whether the host is a swimlane. An expanded step always gets
 * a bounds handle plus drag-port handles. For directions -1, a swimlane gets one handle unless it
 * is its pool's last lane, while other containers get south, south-east and east. A directions
 * value of 0 gives the four corners, and any other value gives all eight directions. A collapsed
 * step gets only a bounds handle, which can be dragged or only selected depending on
 * isDragAllowed.
 */
package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.tools.SelectEditPartTracker;

public class ContainerResizeHandelEditPolicy extends
		StepSelectionResizableEditPolicy {

	/**
	 * Read each time handles are built, so a change to the step's collapsed state shows up the
	 * next time handles are created.
	 */
	IContainerStep step;

	public ContainerResizeHandelEditPolicy(IContainerStep step) {
		this.step = step;
	}

	@Override
	protected List createSelectionHandles() {
		if (!step.isCollapsed()) {
			List list = new ArrayList();
			// -1 has every bit set, so it must be caught before the bit tests in the last branch,
			// which would otherwise treat it as asking for every direction.
			if (directions == -1) {
				list.add(createBoundsHandle((GraphicalEditPart) getHost()));
				if (getHost() instanceof SwimlanePart) {
					SwimlanePart part = (SwimlanePart) getHost();
					// lastIndex is the lane count, so get(lastIndex - 1) is the pool's final lane;
					// a pool with three lanes gives lastIndex 3 and index 2. The list must not be
					// empty, or get(-1) throws.
					int lastIndex = ((PoolEditPart) part.getParent())
							.getSwimlaneParts().size();
					// the last swimlane of the pool gets no drag handle
					if (!part.equals(((PoolEditPart) part.getParent())
							.getSwimlaneParts().get(lastIndex - 1))) {
						// Horizontal lanes get their drag handle on the south edge, and all other
						// lanes get it on the east edge.
						if (((SwimlaneFigure) part.getFigure())
								.getOrientation() == IPool.Orientation.HORIZONTAL) {
							list.add(createDragPortHandle(
									(GraphicalEditPart) getHost(),
									PositionConstants.SOUTH));
						} else {
							list.add(createDragPortHandle(
									(GraphicalEditPart) getHost(),
									PositionConstants.EAST));
						}
					}
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH));
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH_EAST));
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.EAST));

				}
			} else if (directions == 0) {
				// With directions 0, the step can be resized only from its four corners.
				list.add(createBoundsHandle((GraphicalEditPart) getHost()));
				list.add(createDragPortHandle((GraphicalEditPart) getHost(),
						PositionConstants.NORTH_EAST));

				list.add(createDragPortHandle((GraphicalEditPart) getHost(),
						PositionConstants.NORTH_WEST));

				list.add(createDragPortHandle((GraphicalEditPart) getHost(),
						PositionConstants.SOUTH_EAST));

				list.add(createDragPortHandle((GraphicalEditPart) getHost(),
						PositionConstants.SOUTH_WEST));
			} else {
				// For any other value, a bounds handle and drag handles for all eight directions
				// are added, in the order E, SE, S, SW, W, NW, N, NE.
				list.add(createBoundsHandle((GraphicalEditPart) getHost()));
				if ((directions & PositionConstants.EAST) != 0) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.EAST));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.EAST));
				}
				if ((directions & PositionConstants.SOUTH_EAST) == PositionConstants.SOUTH_EAST) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH_EAST));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH_EAST));
				}
				if ((directions & PositionConstants.SOUTH) != 0) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH));
				}
				if ((directions & PositionConstants.SOUTH_WEST) == PositionConstants.SOUTH_WEST) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH_WEST));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.SOUTH_WEST));
				}
				if ((directions & PositionConstants.WEST) != 0) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.WEST));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.WEST));
				}
				if ((directions & PositionConstants.NORTH_WEST) == PositionConstants.NORTH_WEST) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.NORTH_WEST));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.NORTH_WEST));
				}
				if ((directions & PositionConstants.NORTH) != 0) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.NORTH));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.NORTH));
				}
				if ((directions & PositionConstants.NORTH_EAST) == PositionConstants.NORTH_EAST) {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.NORTH_EAST));
				} else {
					list.add(createDragPortHandle(
							(GraphicalEditPart) getHost(),
							PositionConstants.NORTH_EAST));
				}
			}
			return list;
		} else {
			List list = new ArrayList();
			// When dragging is not allowed, the bounds handle gets a SelectEditPartTracker and the
			// arrow cursor, so pressing it selects the step without moving it.
			if (isDragAllowed()) {
				list.add(createBoundsHandle((GraphicalEditPart) getHost()));
			} else {
				list.add(createBoundsHandle((GraphicalEditPart) getHost(),
						new SelectEditPartTracker(getHost()),
						SharedCursors.ARROW));
			}
			return list;
		}

	}

}
