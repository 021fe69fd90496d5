/*
 * Builds a new ConnectionBendpoint from the relative dimensions and location held by
 * BendpointCommand, converted into the model's geometry types, and inserts it into the connection
 * at the stored index. undo calls the superclass undo first and then removes the bendpoint at that
 * same index.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.process.model.ConnectionBendpoint;

/**
 * Command to create a bendpoint.
 */
public class CreateBendpointCommand extends BendpointCommand {

	/**
	 * Execute the command
	 */
	public void execute(){
		ConnectionBendpoint bendpoint = new ConnectionBendpoint();
		bendpoint.setRelativeDimensions(
				new Dimension(getFirstRelativeDimension().width, getFirstRelativeDimension().height),
				new Dimension(getSecondRelativeDimension().width, getSecondRelativeDimension().height));
		bendpoint.setLocation(new Point(getLocation().x, getLocation().y));
		getConnection().insertBendpoint(getIndex(), bendpoint);
		super.execute();
	}
	
	public void undo(){
		super.undo();
		getConnection().removeBendpoint(getIndex());
	}
}
