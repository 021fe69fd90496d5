/*
 * Recreates a batch of connection lines as one undoable command, wrapping each line in a
 * ConnectionCreateCommand that is executed and kept for undo and redo. When a moved step has been
 * recorded, endpoints attached to that step are shifted by the step's move first, so the
 * connections follow it. Lines are held in a HashSet, so adding the same line twice has no effect
 * and the creation order is not fixed.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IStep;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class AddConnectionsCommand extends Command {
	private Set<IConnectionLine> connectionLines = new HashSet<IConnectionLine>();
	private List<ConnectionCreateCommand> connectionCreateCommands = new LinkedList<ConnectionCreateCommand>();
	private IBpdFactory bpdFactory;
	
	private Point oldStepLoc;
	private Point newStepLoc;
	private Point origLoc;
	private IStep movedStep;
	
	public AddConnectionsCommand(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}
	
	public void addConnection(IConnectionLine connectionLine) {
		connectionLines.add(connectionLine);
	}
	
	public void setMovedStepInfo(IStep theStep, Point oldLoc, Point newLoc) {
		movedStep = theStep;
		newStepLoc = newLoc;
		oldStepLoc = oldLoc;
	}
	
	/**
	 * A null endpoint, or one with any negative coordinate, counts as not translatable, so execute
	 * writes it back unchanged.
	 */
	private boolean negativeEndpoint(Point endpoint) {
		if( (endpoint!=null) && endpoint.x >= 0 && endpoint.y >= 0)
			return false;
		else
			return true;
	}
	
	public void execute() {
		for (IConnectionLine connectionLine : connectionLines) {
			ConnectionCreateCommand command = new ConnectionCreateCommand(bpdFactory);
			
			Point newConnLoc;
			//translate the location of the source/target connection if the source/target step is moved
			if( movedStep != null && oldStepLoc != null && newStepLoc != null) {
				if(movedStep.equals(connectionLine.getSource())) {
					origLoc = new Point(connectionLine.getSourceLocation().x, connectionLine.getSourceLocation().y);
					newConnLoc = origLoc.getCopy();
					if(!negativeEndpoint(newConnLoc)) {
						newConnLoc.x = newConnLoc.x - oldStepLoc.x;
						newConnLoc.y = newConnLoc.y - oldStepLoc.y;
						newConnLoc.x = newConnLoc.x + newStepLoc.x;
						newConnLoc.y = newConnLoc.y + newStepLoc.y;
					}
					connectionLine.setSourceLocation(newConnLoc.x, newConnLoc.y);
				} else
				if(movedStep.equals(connectionLine.getTarget())) {
					origLoc = new Point(connectionLine.getTargetLocation().x, connectionLine.getTargetLocation().y);
					newConnLoc = origLoc.getCopy();
					if(!negativeEndpoint(newConnLoc)) {
						newConnLoc.x = newConnLoc.x - oldStepLoc.x;
						newConnLoc.y = newConnLoc.y - oldStepLoc.y;
						newConnLoc.x = newConnLoc.x + newStepLoc.x;
						newConnLoc.y = newConnLoc.y + newStepLoc.y;
					}
					connectionLine.setTargetLocation(newConnLoc.x, newConnLoc.y);
				}
			}
			
			command.setConnection(connectionLine);
			this.connectionCreateCommands.add(command);
			command.execute();
		}
	}

	public void undo() {
		for (ConnectionCreateCommand connectionCreateCommand : connectionCreateCommands) {
			if(movedStep != null && origLoc != null) {
				if(connectionCreateCommand.getConnection().getSource().equals(movedStep)) {
					connectionCreateCommand.getConnection().setSourceLocation(origLoc.x, origLoc.y);
				} else
				if(connectionCreateCommand.getConnection().getTarget().equals(movedStep)) {
					connectionCreateCommand.getConnection().setTargetLocation(origLoc.x, origLoc.y);
				}
			}
			connectionCreateCommand.undo();
		}
	}

	/**
	 * Replays the stored create commands without translating any endpoints again.
	 */
	public void redo() {
		for (ConnectionCreateCommand connectionCreateCommand : connectionCreateCommands) {
			connectionCreateCommand.redo();
		}
	}	
}
