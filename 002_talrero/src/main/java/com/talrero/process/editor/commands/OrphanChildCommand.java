package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.ITransition;

import org.eclipse.gef.commands.Command;

/**
 * Disconnects a child from its parent.
 */
public class OrphanChildCommand extends Command {
 
	/**
	 * Connections detached by the delete are handed to this shared command so they can be re-added
	 * later, once the child has a new parent.
	 */
	private AddConnectionsCommand addConnectionsCommand;
	private DeleteCommand deleteCommand = new DeleteCommand();

	/**
	 * Create a command that can orphan a child from a parent.
	 */
	public OrphanChildCommand(AddConnectionsCommand cmd) {
		super(Messages.getString("OrphanChildCommand.0")); //$NON-NLS-1$
		this.addConnectionsCommand=cmd;
	}

	/**
	 * Set target for the operation.
	 */
	public void setChild(INode child) {
		this.deleteCommand.setChild(child);
	}

	/**
	 * Set parent for the operation.
	 */
	public void setParent(IContainer parent) {
		this.deleteCommand.setParent(parent);
	}

	/**
	 * Perform the deletion.
	 */
	public void execute() {
		// The connection lists are read only after the delete has run; reading them earlier would
		// give nothing to pass on.
		deleteCommand.execute();
		for (IAnnotationFlow annotationFlow : deleteCommand
				.getAnnotationFlows()) {
			addConnectionsCommand.addConnection(annotationFlow);
		}
		for (IMessageFlow messageFlow : deleteCommand.getMessageFlows()) {
			addConnectionsCommand.addConnection(messageFlow);
		}

		for (ITransition transition : deleteCommand.getTransitions()) {
			addConnectionsCommand.addConnection(transition);
		}
	}

	/**
	 * Undo the deletion.
	 */
	public void undo() {
		// Only the delete is reversed; connections already handed to the shared command stay
		// there.
		this.deleteCommand.undo();
	}

	/**
	 * Redo the deletion.
	 */
	public void redo() {
		this.deleteCommand.redo();
	}
}
