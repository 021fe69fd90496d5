/*
 * Moves one bendpoint of a connection, as an undoable command that uses the connection, index,
 * location and relative dimensions held by BendpointCommand.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.process.model.ConnectionBendpoint;

public class MoveBendpointCommand extends BendpointCommand {

	private ConnectionBendpoint oldBendpoint;

	@Override
	public void execute() {
		// The bendpoint at the index is saved before it is replaced, so undo can put it back; the
		// new one is built from fresh copies of the geometry.
		setOldBendpoint(getConnection().getBendpoints().get(getIndex()));
		ConnectionBendpoint bendpoint = new ConnectionBendpoint();
		bendpoint.setRelativeDimensions(new Dimension(getFirstRelativeDimension().width, getFirstRelativeDimension().height),
				                 new Dimension(getSecondRelativeDimension().width, getSecondRelativeDimension().height));
		bendpoint.setLocation(new Point(getLocation().x, getLocation().y));
		getConnection().setBendpoint(getIndex(), bendpoint);
		super.execute();
	}

	protected ConnectionBendpoint getOldBendpoint() {
		return oldBendpoint;
	}

	public void setOldBendpoint(ConnectionBendpoint bp)  {
		oldBendpoint = bp;
	}

	@Override
	public void undo() {
		// The base undo runs first, then the saved bendpoint goes back into the same index.
		super.undo();
		getConnection().setBendpoint(getIndex(), getOldBendpoint());
	}
}
