/*
 * Turns the layout requests of GEF on a container into model commands. Moving or resizing a child
 * becomes a SetConstraintCommand with the new bounds. A node coming from another container becomes
 * an AddCommand followed by such a bounds command. A new node becomes a CreateCommand at the drop
 * point with the size from getChildDimension. The create command is then chained with up to two
 * guide attachments, horizontal first and vertical second. Each step returns null when the child
 * is not a node or the host model is not a container, and GEF then has no command to run.
 */
package com.talrero.process.editor.policies;

import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.commands.AddCommand;
import com.talrero.process.editor.commands.ChangeGuideCommand;
import com.talrero.process.editor.commands.CreateCommand;
import com.talrero.process.editor.commands.SetConstraintCommand;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGuides;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.rulers.RulerProvider;

/**
 * Layout policy of a container of steps (the canvas, a pool, a subprocess): new nodes are created
 * where they are dropped at their default size, nodes from another container are moved in, and
 * moving or resizing a child sets its bounds. A node dropped on a ruler guide is attached to it.
 */
public class ContainerLayoutEditPolicy extends XYLayoutEditPolicy {

	protected IBpdFactory bpdFactory;

	public ContainerLayoutEditPolicy(IBpdFactory factory) {
		this.bpdFactory = factory;
	}

	/**
	 * The given layout is used in place of the host figure's own layout manager when request
	 * locations are turned into constraints.
	 */
	public ContainerLayoutEditPolicy(XYLayout layout, IBpdFactory factory) {
		setXyLayout(layout);
		this.bpdFactory = factory;
	}

	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		// Only node models with rectangle constraints are handled; a null return leaves the
		// request without a command.
		if (!(child.getModel() instanceof INode) || !(constraint instanceof Rectangle)) {
			return null;
		}
		SetConstraintCommand command = new SetConstraintCommand();
		command.setModel((INode) child.getModel());
		command.setLocation((Rectangle) constraint);
		return command;
	}

	protected Command createAddCommand(EditPart child, Object constraint) {
		if (!(child.getModel() instanceof INode) || !(getHost().getModel() instanceof IContainer)) {
			return null;
		}
		CompoundCommand command = new CompoundCommand();
		AddCommand add = new AddCommand();
		add.setParent((IContainer) getHost().getModel());
		add.setChild((INode) child.getModel());
		command.add(add);
		// The moved node is given the bounds it was dropped at in this container. When that
		// constraint is not a rectangle, the call returns null, CompoundCommand skips a null
		// entry, and only the add remains.
		command.add(createChangeConstraintCommand(child, constraint));
		// unwrap returns the add alone when it is the only entry, and the compound otherwise.
		return command.unwrap();
	}

	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();
		if (!(newObject instanceof INode) || !(getHost().getModel() instanceof IContainer)) {
			return null;
		}
		CreateCommand create = new CreateCommand();
		create.setParent((IContainer) getHost().getModel());
		create.setChild((INode) newObject);
		// The constraint keeps the drop location, but any size dragged out by the user is replaced
		// on the next line by the node's own or default size.
		Rectangle bounds = (Rectangle) getConstraintFor(request);
		bounds.setSize(getChildDimension((INode) newObject));
		create.setLocation(bounds);
		// Horizontal guide first, then vertical. Each call returns its input unchanged when no
		// guide applies, so with no snapping the result is the plain create command.
		Command command = chainGuideAttachmentCommand(request, newObject, create, true);
		return chainGuideAttachmentCommand(request, newObject, command, false);
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	/**
	 * Returns the size a new node gets: its own size when it has one, otherwise the default size
	 * of its kind.
	 */
	protected Dimension getChildDimension(INode node) {
		// The node's own size counts only when both sides are positive. For example, 0 x 40 falls
		// through to the default size of its kind.
		if (node.getSize() != null && node.getSize().width > 0 && node.getSize().height > 0) {
			return new Dimension(node.getSize().width, node.getSize().height);
		}
		com.softwareag.process.common.geometry.Dimension size;
		// A pool step is sized by the orientation of its pool, vertical or horizontal. IAnnotation
		// is tested before IAnnotationNode, so a node that is both gets the annotation size.
		if (node instanceof IPoolStep) {
			size = ((IPoolStep) node).getPool().getOrientation() == IPool.Orientation.VERTICAL
					? IModelerConstants.DEFAULT_VERTICAL_POOL_DIMENSION
					: IModelerConstants.DEFAULT_HORIZONTAL_POOL_DIMENSION;
		} else if (node instanceof IContainerStep) {
			size = IModelerConstants.DEFAULT_CONTAINER_DIMENSION;
		} else if (node instanceof IGatewayStep) {
			size = IModelerConstants.DEFAULT_GATEWAY_DIMENSION;
		} else if (node instanceof IEvent) {
			size = IModelerConstants.DEFAULT_82_EVENT_DIMENSION;
		} else if (node instanceof IAnnotation) {
			size = IModelerConstants.DEFAULT_ANNOTATION_DIMENSION;
		} else if (node instanceof IAnnotationNode) {
			size = IModelerConstants.DEFAULT_ANNOTATION_NODE_DIMENSION;
		} else {
			size = IModelerConstants.DEFAULT_82_STEP_DIMENSION;
		}
		// The model's dimension type is copied into the draw2d type the caller expects.
		return new Dimension(size.width, size.height);
	}

	/**
	 * Chains to the command the attachment of the node to the guide it was snapped to on the
	 * horizontal or vertical ruler, if any.
	 */
	protected Command chainGuideAttachmentCommand(Request request, Object part, Command cmd, boolean horizontal) {
		// SnapToGuides stores the guide position in the request's extended data only when the drop
		// snapped to a guide.
		Integer guidePos = (Integer) request.getExtendedData().get(
				horizontal ? SnapToGuides.KEY_HORIZONTAL_GUIDE : SnapToGuides.KEY_VERTICAL_GUIDE);
		if (guidePos == null || !(part instanceof INode)) {
			return cmd;
		}
		// A horizontal guide lies on the vertical ruler, and a vertical guide lies on the
		// horizontal ruler, so the ruler property is the opposite of the flag.
		RulerProvider provider = (RulerProvider) getHost().getViewer().getProperty(
				horizontal ? RulerProvider.PROPERTY_VERTICAL_RULER : RulerProvider.PROPERTY_HORIZONTAL_RULER);
		// With no ruler provider, or with no guide at that position, the command is returned
		// without an attachment.
		Object guide = provider == null ? null : provider.getGuideAt(guidePos.intValue());
		if (!(guide instanceof DefaultGuide)) {
			return cmd;
		}
		Integer anchor = (Integer) request.getExtendedData().get(
				horizontal ? SnapToGuides.KEY_HORIZONTAL_ANCHOR : SnapToGuides.KEY_VERTICAL_ANCHOR);
		ChangeGuideCommand guideCommand = new ChangeGuideCommand((INode) part, horizontal);
		// A missing anchor is treated as 0.
		guideCommand.setNewGuide((DefaultGuide) guide, anchor == null ? 0 : anchor.intValue());
		// The chained command runs the guide change after the original command, so the node exists
		// before it is attached to the guide.
		return cmd.chain(guideCommand);
	}
}
