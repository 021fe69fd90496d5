/*
 * Supplies GEF connection editing for step nodes: drawing new transitions and annotation flows,
 * reconnecting either end, and showing feedback while the user drags. Creation runs in two phases.
 * getConnectionCreateCommand builds a ConnectionCreateCommand with the host as source and stores
 * it on the request. getConnectionCompleteCommand later fetches that command, sets the target and
 * picks terminals and locations. Reconnection builds a TransitionReconnectCommand that keeps the
 * unchanged end as the model has it, and the show and erase feedback methods share the single
 * squareEndpoint figure, removing the previous one before adding another.
 */
package com.talrero.process.editor.policies;

import com.softwareag.process.common.model.ILink;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.commands.ConnectionCreateCommand;
import com.talrero.process.editor.commands.TransitionReconnectCommand;
import com.talrero.process.editor.figures.ConnectionLabelSelectionHandle;
import com.talrero.process.editor.figures.ConnectionTargetFocusBorder;
import com.talrero.process.editor.figures.StepConnectionAnchor;
import com.talrero.process.editor.figures.TransitionShape;
import com.talrero.process.editor.router.RectilinearHandleRouter;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.sc.eclipse.graph.parts.NodePart;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;

/**
 * Creates a connection between different nodes.
 */
public class StepGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy
		implements EditPolicy {
	/**
	 * The BpdFactory that generates the necessary model objects such as steps
	 * and transitions.
	 */
	private IBpdFactory bpdFactory;
	/**
	 * The one feedback figure this policy shows at a time: a ConnectionTargetFocusBorder during
	 * creation or a ConnectionLabelSelectionHandle during reconnection. It is null when nothing is
	 * shown, and every show and erase method removes the old figure first so figures do not pile
	 * up on the layer.
	 */
	private Figure squareEndpoint;

	/**
	 * Constructs a new StepGraphicalNodeEditPolicy; establishes the specified
	 * {@link IBpdFactory} through which new model objects (such as steps and
	 * transitions) will be created.
	 * 
	 * @param factory
	 *            IBpdFactory through which new model objects will be created.
	 */
	public StepGraphicalNodeEditPolicy(IBpdFactory factory) {
		setBpdFactory(factory);
	}

	/**
	 * Generalizes the retrieval of the feedback layer.
	 * <p>
	 * {@inheritDoc}
	 */
	protected IFigure getFeedbackLayer() {
		// Uses the scaled feedback layer so the borders and handles added here zoom together with
		// the diagram.
		return getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		// Only transitions and annotation flows can be drawn; any other new object gets a null
		// command, so the gesture is refused.
		if (!(request.getNewObject() instanceof ITransition)
				&& !(request.getNewObject() instanceof IAnnotationFlow)) {
			return null;
		}

		ConnectionCreateCommand cmd = new ConnectionCreateCommand(
				getBpdFactory());
		// The host model is cast to IStep, so this policy must only be installed on parts whose
		// model is a step.
		cmd.setSource((IStep) getHost().getModel());
		// Stored on the request so that getConnectionCompleteCommand can fetch and finish this
		// same command when the target is clicked.
		request.setStartCommand(cmd);

		return cmd;
	}

	protected ConnectionRouter getDummyConnectionRouter(
			CreateConnectionRequest request) {
		IConnectionLine.LineShape ls;
		IPreferenceStore ps = ProcessEditorPlugin.getDefault()
				.getPreferenceStore();
		String lineShapeValue = ps.getString("pref_line_shape");
		
		// older preference values were stored as booleans
		if (lineShapeValue.equals("false")) {
			ls = IConnectionLine.LineShape.STRAIGHT;
		} else if (lineShapeValue.equals("true")) {
			ls = IConnectionLine.LineShape.CURVE;
		} else{
			// Any other stored value must equal a LineShape constant name exactly, otherwise
			// valueOf throws IllegalArgumentException.
			ls = IConnectionLine.LineShape.valueOf(lineShapeValue);
		}
		
		// STRAIGHT previews with the rectilinear router and BENDPOINT with the draw2d bendpoint
		// router. CURVE and any other shape fall back to the superclass router, so a stored "true"
		// maps to CURVE and then to the default.
		switch (ls) {
		case STRAIGHT:
			return new RectilinearHandleRouter();
		case BENDPOINT:
			return new BendpointConnectionRouter();
		default:
			return super.getDummyConnectionRouter(request);
		}
	}

	protected Command getConnectionCompleteCommand(
			CreateConnectionRequest request) {
		if (!(request.getNewObject() instanceof ITransition)
				&& !(request.getNewObject() instanceof IAnnotationFlow)) {
			return null;
		}

		// Assumes the start command was stored on the request by getConnectionCreateCommand.
		ConnectionCreateCommand cmd = (ConnectionCreateCommand) request
				.getStartCommand();
		cmd.setTarget((IStep) getHost().getModel());

		Point absTgtLoc = null;
		if (getHost() instanceof NodePart) {
			ConnectionAnchor target = ((NodePart) getHost())
					.getTargetConnectionAnchor(request);
			if (target != null) {
				cmd.setTargetTerminal(((StepConnectionAnchor) target)
						.getTerminal());
				// absTgtLoc keeps the absolute anchor point for the source terminal choice below.
				// Only a copy is converted to the host figure's coordinates for the command, so
				// the translation does not alter absTgtLoc.
				absTgtLoc = target.getLocation(null);
				Point relativeTgtLoc = absTgtLoc.getCopy();
				((NodePart) getHost()).getFigure().translateToRelative(
						relativeTgtLoc);
				cmd.setTargetLocation(relativeTgtLoc);
			}
		}

		if (request.getSourceEditPart() instanceof NodePart) {
			ConnectionAnchor source = ((NodePart) request.getSourceEditPart())
					.getSourceConnectionAnchor(request);
			// Without a target anchor, falls back to whatever target location the command already
			// holds.
			if (absTgtLoc == null) {
				absTgtLoc = cmd.getTargetLocation();
			}

			ILink.Terminal termSrc = ((StepConnectionAnchor) source).getTerminal();
			Point srcLoc = source.getLocation(null);
			// When a target point is known, the terminal under the cursor is replaced by the one
			// findShortestAnchorTerminal returns for that point, and srcLoc by that terminal's
			// location.
			if (absTgtLoc != null) {
				termSrc = ((StepConnectionAnchor) source)
						.findShortestAnchorTerminal(
								(StepConnectionAnchor) source, absTgtLoc);
				srcLoc = ((StepConnectionAnchor) source)
						.getTerminalLocation(termSrc);
			}
			cmd.setSourceTerminal(termSrc);
			((NodePart) request.getSourceEditPart()).getFigure()
					.translateToRelative(srcLoc);
			// srcLoc has been translated in place into the source figure's coordinates before it
			// is stored.
			cmd.setSourceLocation(srcLoc);
		}

		return cmd;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// Reconnecting the target keeps the connection's source and source terminal as the model
		// holds them and takes the new target step from the request.
		TransitionReconnectCommand cmd = new TransitionReconnectCommand(
				bpdFactory);
		IConnectionLine conn = (IConnectionLine) request.getConnectionEditPart()
				.getModel();
		cmd.setConnection(conn);
		cmd.setSource(conn.getSource());
		cmd.setSourceTerminal(conn.getSourceTerminal());
		cmd.setTarget((IStep) request.getTarget().getModel());
		if (getHost() instanceof NodePart) {
			ConnectionAnchor target = ((NodePart) getHost())
					.getTargetConnectionAnchor(request);
			if (target != null) {
				cmd.setTargetTerminal(((StepConnectionAnchor) target)
						.getTerminal());
				// The anchor point is converted in place from absolute coordinates to the host
				// figure's coordinates before it is stored as the target location.
				org.eclipse.draw2d.geometry.Point loc = target.getLocation(null);
				((NodePart) getHost()).getFigure().translateToRelative(loc);
				cmd.setTargetLocation(loc);
			}
		}
		return cmd;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		// Mirrors getReconnectTargetCommand: the target end and its terminal stay as in the model,
		// and the step under the request becomes the new source.
		TransitionReconnectCommand cmd = new TransitionReconnectCommand(
				bpdFactory);
		IConnectionLine conn = (IConnectionLine) request.getConnectionEditPart()
				.getModel();
		cmd.setConnection(conn);
		cmd.setTarget(conn.getTarget());
		cmd.setTargetTerminal(conn.getTargetTerminal());
		cmd.setSource((IStep) request.getTarget().getModel());
		if (getHost() instanceof NodePart) {
			ConnectionAnchor source = ((NodePart) getHost())
					.getSourceConnectionAnchor(request);
			if (source != null) {
				cmd.setSourceTerminal(((StepConnectionAnchor) source)
						.getTerminal());
				org.eclipse.draw2d.geometry.Point loc = source.getLocation(null);
				((NodePart) getHost()).getFigure().translateToRelative(loc);
				cmd.setSourceLocation(loc);
			}
		}
		return cmd;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void eraseTargetConnectionFeedback(DropRequest request) {
		if (squareEndpoint != null) {
			removeFeedback(squareEndpoint);
			squareEndpoint = null;
		}
		// Runs after squareEndpoint is removed so the superclass also clears its own target
		// feedback.
		super.eraseTargetConnectionFeedback(request);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void showTargetConnectionFeedback(DropRequest request) {
		// Clears the feedback from the previous mouse move first, so repeated calls while dragging
		// leave only one handle visible.
		eraseTargetConnectionFeedback(request);
		if (request instanceof ReconnectRequest) {
			ReconnectRequest req = (ReconnectRequest) request;
			EditPart target = getTargetEditPart(req);
			if (target instanceof NodeEditPart) {
				ConnectionAnchor anchor;
				// Dragging the source end asks the hovered node for a source anchor, and dragging
				// the target end asks it for a target anchor.
				if (req.getType().equals(RequestConstants.REQ_RECONNECT_SOURCE)) {
					anchor = ((NodeEditPart) target)
							.getSourceConnectionAnchor(req);
				} else {
					anchor = ((NodeEditPart) target)
							.getTargetConnectionAnchor(req);
				}

				org.eclipse.draw2d.geometry.Point anchorLoc = null;
				if (squareEndpoint != null) {
					removeFeedback(squareEndpoint);
					squareEndpoint = null;
				}

				// A handle is added only when the anchor is a StepConnectionAnchor; a null or
				// other anchor leaves no extra feedback.
				if (anchor != null && anchor instanceof StepConnectionAnchor) {
					ILink.Terminal ter = ((StepConnectionAnchor) anchor)
							.getTerminal();

					if (req.getType().equals(RequestConstants.REQ_RECONNECT_SOURCE)) {
						anchorLoc = ((Connection) req
								.getConnectionEditPart().getFigure())
								.getPoints().getFirstPoint();
						switch (ter) {
						case TOP:
							break;
						case LEFT:
							break;
						case BOTTOM:
							break;
						case RIGHT:
							break;
						}
					} else {
						anchorLoc = ((Connection) req
								.getConnectionEditPart().getFigure())
								.getPoints().getLastPoint();
						switch (ter) {
						case TOP:
							break;
						case LEFT:
							break;
						case BOTTOM:
							break;
						case RIGHT:
							break;
						}
					}
					GraphicalEditPart owner = (GraphicalEditPart) getTargetEditPart(req);
					squareEndpoint = new ConnectionLabelSelectionHandle(owner);
					addFeedback(squareEndpoint);
				}
			}
		}
	}

	protected void showCreationFeedback(CreateConnectionRequest request) {
		ConnectionAnchor compAnchor = getTargetConnectionAnchor(request);
		// Stays -1 if the anchor's terminal matches none of the four cases below.
		int dir = -1;

		if (squareEndpoint != null) {
			removeFeedback(squareEndpoint);
			squareEndpoint = null;
		}

		if (compAnchor != null) {
			ILink.Terminal ter = ((StepConnectionAnchor) compAnchor).getTerminal();
			// direction flags passed on to the focus border
			switch (ter) {

			// Each terminal maps to the opposite SWT direction, for example an anchor on the TOP
			// side gives SWT.DOWN.
			case TOP:
				dir = SWT.DOWN;
				break;
			case LEFT:
				dir = SWT.RIGHT;
				break;
			case BOTTOM:
				dir = SWT.UP;
				break;
			case RIGHT:
				dir = SWT.LEFT;
				break;
			}
			// The anchor location is copied and converted into the coordinates of the root
			// contents' figure before the border receives it.
			org.eclipse.draw2d.geometry.Point anchorLoc = compAnchor
					.getLocation(compAnchor.getReferencePoint()).getCopy();
			GraphicalEditPart owner = (GraphicalEditPart) request
					.getTargetEditPart();
			((GraphicalEditPart) owner.getRoot().getContents()).getFigure()
					.translateToRelative(anchorLoc);
			// The last argument is true while the request type is REQ_CONNECTION_START, that is,
			// while the source end is still being chosen.
			squareEndpoint = new ConnectionTargetFocusBorder(owner, dir,
					anchorLoc, request.getType().equals(
							RequestConstants.REQ_CONNECTION_START));
			addFeedback(squareEndpoint);

		}

		FeedbackHelper helper = getFeedbackHelper(request);
		org.eclipse.draw2d.geometry.Point p = new org.eclipse.draw2d.geometry.Point(
				request.getLocation());
		// Moves the loose end of the dummy connection: FeedbackHelper attaches it to compAnchor
		// when one exists and otherwise to the mouse point.
		helper.update(compAnchor, p);
	}

	protected void eraseCreationFeedback(CreateConnectionRequest request) {
		if (squareEndpoint != null) {
			removeFeedback(squareEndpoint);
			squareEndpoint = null;
		}
		super.eraseCreationFeedback(request);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Connection createDummyConnection(Request req) {
		// The rubber-band line shown while a connection is drawn is a TransitionShape, routed by
		// getDummyConnectionRouter.
		return new TransitionShape();
	}

	/**
	 * Returns the BPDFactory used by this EditPolicy.
	 * 
	 * @return BPDFactory for this EditPolicy.
	 */
	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	/**
	 * Sets the BPDFactory used by this EditPolicy.
	 * 
	 * @param factory
	 *            BPDFactory for this EditPolicy.
	 */
	private void setBpdFactory(IBpdFactory factory) {
		bpdFactory = factory;
	}

}
