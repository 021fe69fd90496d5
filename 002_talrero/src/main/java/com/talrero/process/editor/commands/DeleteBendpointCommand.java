package com.talrero.process.editor.commands;

import com.talrero.process.model.ConnectionBendpoint;

/**
 * Removes one bendpoint of a connection and keeps it so undo can put it back at the same index.
 */
public class DeleteBendpointCommand extends BendpointCommand {

	private ConnectionBendpoint bendpoint;

	@Override
	public void execute() {
		// The bendpoint is taken before removal so undo reinserts the same object.
		bendpoint = getConnection().getBendpoints().get(getIndex());
		getConnection().removeBendpoint(getIndex());
		super.execute();
	}

	@Override
	public void undo() {
		super.undo();
		// Undo puts it back at the index it was removed from.
		getConnection().insertBendpoint(getIndex(), bendpoint);
	}
}
