package com.talrero.sc.eclipse.graph.parts;

import com.softwareag.process.common.model.ILink;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchor on the box of an activity figure. A connection attaches to one of the four sides
 * (terminals), at the middle of that side; by default the anchor lies where the line to the
 * reference point leaves the box.
 */
public class ActivityConnectionAnchor extends AbstractConnectionAnchor {

	public ActivityConnectionAnchor(IFigure owner) {
		super(owner);
	}

	/**
	 * Returns the middle of the given side of the owner, in absolute coordinates.
	 */
	public Point getTerminalLocation(ILink.Terminal terminal) {
		Rectangle r = getOwner().getBounds().getCopy();
		// Figure bounds are relative to the parent, and anchor locations must be absolute.
		getOwner().translateToAbsolute(r);
		if (terminal == ILink.Terminal.TOP) {
			return r.getTop();
		} else if (terminal == ILink.Terminal.BOTTOM) {
			return r.getBottom();
		} else if (terminal == ILink.Terminal.LEFT) {
			return r.getLeft();
		}
		return r.getRight(); // the right side also when no terminal was saved
	}

	/**
	 * Returns the point where the line from the centre of the owner to the reference point crosses
	 * the owner's box.
	 */
	public Point getLocation(Point reference) {
		Rectangle r = getOwner().getBounds().getCopy();
		getOwner().translateToAbsolute(r);
		Point center = r.getCenter();
		if (reference == null || reference.equals(center)) {
			return center;
		}
		double dx = reference.x - center.x;
		double dy = reference.y - center.y;
		// Scales the offset until its larger share of the box reaches half the box. For example,
		// in a 100x50 box with the reference 200 right and 50 up, 200/100 = 2 beats 50/50 = 1, so
		// the scale is 0.25 and the point lies 50 right and 12.5 up. max(..., 1) keeps an empty
		// box from dividing by zero.
		double scale = 0.5 / Math.max(Math.abs(dx) / Math.max(r.width, 1), Math.abs(dy) / Math.max(r.height, 1));
		return new Point((int) Math.round(center.x + dx * scale), (int) Math.round(center.y + dy * scale));
	}
}
