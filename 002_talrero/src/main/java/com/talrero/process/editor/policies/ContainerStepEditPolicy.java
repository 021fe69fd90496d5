/*
 * Supplies the host container's commands for children leaving it and for pasting into it; creation
 * requests get no command. getOrphanChildrenCommand builds an OrphanChildCommand for each moved
 * child, each tied to its own AddConnectionsCommand. That command is also handed to the child's
 * step part, and boundary events also get an AttachIntermediateEventCommand naming the step they
 * attach to. getCommand routes the paste request to getPasteCommand, which turns each entry in the
 * shared CutCopyPasteManager into a PasteCommand for the host.
 */
package com.talrero.process.editor.policies;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.actions.Messages;
import com.talrero.process.editor.commands.AddConnectionsCommand;
import com.talrero.process.editor.commands.AttachIntermediateEventCommand;
import com.talrero.process.editor.commands.ClonedModel;
import com.talrero.process.editor.commands.CutCopyPasteManager;
import com.talrero.process.editor.commands.DeleteCommand;
import com.talrero.process.editor.commands.ICommandConstants;
import com.talrero.process.editor.commands.OrphanChildCommand;
import com.talrero.process.editor.commands.PasteCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IStep;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

public class ContainerStepEditPolicy extends ContainerEditPolicy {
	/**
	 * Used both to build the AddConnectionsCommands and to clone pasted models.
	 */
	IBpdFactory bpdFactory;

	public ContainerStepEditPolicy(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	/**
	 * Returning null means this policy accepts no creation requests for the container.
	 */
	protected Command getCreateCommand(CreateRequest request) {
		return null;

	}

	public Command getOrphanChildrenCommand(GroupRequest request) {
		CompoundCommand result = new CompoundCommand(Messages
				.getString("ContainerStepEditPolicy.changeStepParent"));

		for (EditPart editPart : (List<EditPart>) request.getEditParts()) {
			AddConnectionsCommand addConnectionsCommand = new AddConnectionsCommand(
					bpdFactory);
			OrphanChildCommand orphanChildCommand = new OrphanChildCommand(
					addConnectionsCommand);
			// Swimlane and pool parts are skipped, so moving them out of the host adds no orphan
			// command.
			if ((editPart instanceof SwimlanePart || editPart instanceof PoolEditPart))
				continue;
			orphanChildCommand.setChild((INode) editPart.getModel());
			orphanChildCommand.setParent((IContainer) getHost().getModel());
			orphanChildCommand
					.setLabel(Messages
							.getString("ContainerStepEditPolicy.changeStepParent"));
			result.add(orphanChildCommand);

			// The step part receives the same AddConnectionsCommand instance that the orphan
			// command holds.
			if (editPart instanceof AbstractStepPart) {
				// Pass the add-connections command to the step part
				((AbstractStepPart) editPart)
						.setAddConnectionsCommand(addConnectionsCommand);			

				Object model = editPart.getModel();
				// Only interrupting and non-interrupting boundary events get an attach command,
				// whose parent step comes from findBoundaryEventParent for that event.
				if (model instanceof IEvent
						&& (((IEvent) model)
								.getEventType()
								.equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || ((IEvent) model)
								.getEventType()
								.equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {

					IStep eventStep = (IStep) editPart.getModel();
					IStep parent = ProcessEditorUtils
							.findBoundaryEventParent(eventStep);
					AttachIntermediateEventCommand attachCmd = new AttachIntermediateEventCommand(
							eventStep, parent);					
					((AbstractStepPart) editPart)
							.setAttachBoundaryEventCommand(attachCmd);
				}
			}
		}
		// unwrap returns the single command when there is exactly one, and the compound otherwise;
		// an empty compound unwraps to GEF's unexecutable command.
		return result.unwrap();
	}

	@Override
	public Command getCommand(Request request) {
		// Paste uses the editor's own request type, which ContainerEditPolicy does not handle, so
		// it is checked before delegating.
		if (request.getType().equals(ICommandConstants.REQUEST_PASTE)) {
			return getPasteCommand();
		}
		return super.getCommand(request);
	}

	private Command getCutCommand() {
		DeleteCommand deleteCommand = new DeleteCommand();
		Object parent = getHost().getParent().getModel();
		deleteCommand.setParent((IContainer) parent);
		deleteCommand.setChild((INode) getHost().getModel());
		return deleteCommand;
	}

	private Command getPasteCommand() {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		List<ClonedModel> selectedObjects = cutCopyPasteManager
				.getObjectsToBeCopied();
		// A missing or empty clipboard list yields no command.
		if (selectedObjects == null || selectedObjects.size() == 0) {
			return null;
		}
		CompoundCommand compoundCmd = null;
		try {
			compoundCmd = new CompoundCommand(Messages
					.getString("PasteAction.title"));
			for (int i = 0; i < selectedObjects.size(); i++) {
				ClonedModel clonedModel = selectedObjects.get(i);
				if (clonedModel != null) {

					PasteCommand pasteCommand = new PasteCommand();
					// Null entries are skipped, and each stored model passes through
					// bpdFactory.clone before it becomes the pasted child of the host.
					pasteCommand.setChild((INode) bpdFactory.clone(clonedModel.getModel()));
					pasteCommand.setParent((IContainer) getHost().getModel());
					compoundCmd.add(pasteCommand);
				}
			}
			return compoundCmd;

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return compoundCmd;
	}
}
