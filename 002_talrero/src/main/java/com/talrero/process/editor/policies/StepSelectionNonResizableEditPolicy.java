package com.talrero.process.editor.policies;

import com.talrero.process.editor.figures.CustomRelativeFigureHandleLocator;
import com.talrero.process.editor.figures.StepSelectionBorderHandle;
import com.talrero.process.editor.figures.StepSelectionPortHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Handle;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.handles.AbstractHandle;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.swt.graphics.Cursor;

/**
 * Selection policy of a step that can be moved but not resized: a border around the step and a
 * small square handle at each corner, all of which drag the step.
 */
public class StepSelectionNonResizableEditPolicy extends NonResizableEditPolicy {

	protected List createSelectionHandles() {
		List<Handle> list = new ArrayList<Handle>();
		GraphicalEditPart host = (GraphicalEditPart) getHost();
		// Without drag, the border only selects, with the arrow cursor; the corner handles below
		// get a drag tracker either way.
		if (isDragAllowed()) {
			list.add(createBoundsHandle(host));
		} else {
			list.add(createBoundsHandle(host, new org.eclipse.gef.tools.SelectEditPartTracker(host), Cursors.ARROW));
		}
		// Corner handles only: the step cannot be resized, so no side handles are made.
		list.add(createDragPortHandle(host, PositionConstants.NORTH_EAST));
		list.add(createDragPortHandle(host, PositionConstants.NORTH_WEST));
		list.add(createDragPortHandle(host, PositionConstants.SOUTH_EAST));
		list.add(createDragPortHandle(host, PositionConstants.SOUTH_WEST));
		return list;
	}

	/**
	 * Returns the selection border around the owner, which drags the owner.
	 */
	public static Handle createBoundsHandle(GraphicalEditPart owner) {
		return new StepSelectionBorderHandle(owner);
	}

	/**
	 * Returns the selection border around the owner with the given tracker and cursor.
	 */
	public static Handle createBoundsHandle(GraphicalEditPart owner, DragTracker tracker, Cursor cursor) {
		StepSelectionBorderHandle handle = new StepSelectionBorderHandle(owner);
		handle.setDragTracker(tracker);
		handle.setCursor(cursor);
		return handle;
	}

	/**
	 * Returns a small square handle on the given side or corner of the owner that drags (moves)
	 * the owner.
	 */
	protected static Handle createDragPortHandle(GraphicalEditPart owner, int direction) {
		// Zero offsets put the handle on the corner itself; the move cursor shows it moves rather
		// than resizes.
		StepSelectionPortHandle handle = new StepSelectionPortHandle(owner,
				new CustomRelativeFigureHandleLocator(owner.getFigure(), direction, 0, 0), Cursors.SIZEALL);
		((AbstractHandle) handle).setDragTracker(new DragEditPartsTracker(owner));
		return handle;
	}
}
