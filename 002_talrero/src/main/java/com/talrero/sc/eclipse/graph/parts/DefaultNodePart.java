package com.talrero.sc.eclipse.graph.parts;

import com.softwareag.process.common.model.INode;

import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.DropRequest;

/**
 * Edit part of a graph node. It listens to its node while active, places its figure at the node's
 * location and size, and gives connections anchors built by getSourceAnchor/getTargetAnchor: from
 * the mouse location while a connection is drawn or reconnected, from the connection itself
 * otherwise.
 */
public abstract class DefaultNodePart extends AbstractGraphicalEditPart implements NodePart, PropertyChangeListener {

	/**
	 * Returns the node shown by this part.
	 */
	protected INode getNode() {
		return (INode) getModel();
	}

	public void activate() {
		// The guard keeps a repeated activate from adding the listener twice.
		if (isActive()) {
			return;
		}
		super.activate();
		getNode().addPropertyChangeListener(this);
	}

	public void deactivate() {
		if (!isActive()) {
			return;
		}
		super.deactivate();
		getNode().removePropertyChangeListener(this);
	}

	/**
	 * Places the figure in its parent at the node's location and size; a size of -1 means the
	 * figure's preferred size.
	 */
	protected void refreshVisuals() {
		INode node = getNode();
		// Without a location or a graphical parent there is nothing to place, and the figure keeps
		// its current bounds.
		if (node.getLocation() == null || !(getParent() instanceof GraphicalEditPart)) {
			return;
		}
		int width = -1;
		int height = -1;
		if (node.getSize() != null) {
			width = node.getSize().width;
			height = node.getSize().height;
		}
		Rectangle constraint = new Rectangle(node.getLocation().x, node.getLocation().y, width, height);
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), constraint);
	}

	/**
	 * Returns the anchor of a connection that leaves this node.
	 */
	protected ConnectionAnchor getSourceAnchor(Point mouseLoc, ConnectionEditPart connection) {
		return new ActivityConnectionAnchor(getFigure());
	}

	/**
	 * Returns the anchor of a connection that ends at this node.
	 */
	protected ConnectionAnchor getTargetAnchor(Point mouseLoc, ConnectionEditPart connection) {
		return new ActivityConnectionAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// A null mouse location means the anchor is taken from the existing connection.
		return getSourceAnchor(null, connection);
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getTargetAnchor(null, connection);
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		// A null connection means the connection is still being drawn or reconnected.
		return getSourceAnchor(getMouseLocation(request), null);
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getTargetAnchor(getMouseLocation(request), null);
	}

	private Point getMouseLocation(Request request) {
		if (request instanceof DropRequest && ((DropRequest) request).getLocation() != null) {
			// A copy, so anchor code can change the point without moving the request's location.
			return ((DropRequest) request).getLocation().getCopy();
		}
		return null;
	}
}
