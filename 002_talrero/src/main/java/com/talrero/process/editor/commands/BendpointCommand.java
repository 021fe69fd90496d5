package com.talrero.process.editor.commands;

import com.talrero.process.model.IConnectionLine;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Base of the commands that change one bendpoint of a connection. It holds the connection, the
 * index of the bendpoint, its location and its offsets from the source and target anchors; the
 * subclasses change the model in execute and undo.
 */
public class BendpointCommand extends Command {

	/**
	 * Position of the bendpoint in the connection's list of bendpoints.
	 */
	private int index;
	private Point location;
	private IConnectionLine connection;
	private Dimension firstRelativeDimension;
	private Dimension secondRelativeDimension;

	/**
	 * Does nothing here. Subclasses change the model and call super.
	 */
	public void execute() {
	}

	/**
	 * Does nothing here. Subclasses reverse their change and call super.
	 */
	public void undo() {
	}

	/**
	 * Redo runs execute again, so a subclass that captures its undo state in execute captures it
	 * anew.
	 */
	public void redo() {
		execute();
	}

	public IConnectionLine getConnection() {
		return connection;
	}

	public void setConnection(IConnectionLine connection) {
		this.connection = connection;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	protected Dimension getFirstRelativeDimension() {
		return firstRelativeDimension;
	}

	protected Dimension getSecondRelativeDimension() {
		return secondRelativeDimension;
	}

	/**
	 * @param dim1 offset of the bendpoint from the source anchor
	 * @param dim2 offset of the bendpoint from the target anchor
	 */
	public void setRelativeDimensions(Dimension dim1, Dimension dim2) {
		// Both dimensions are kept by reference, not copied, so a caller that later changes them
		// changes the command.
		firstRelativeDimension = dim1;
		secondRelativeDimension = dim2;
	}
}
