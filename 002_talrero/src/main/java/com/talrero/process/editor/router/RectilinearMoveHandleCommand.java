/*
 * Command run after a rectilinear handle move. After the inherited bendpoint update, execute turns
 * automatic routing off, clears the spawn offset, strips redundant points through the connection's
 * router and saves the original points for undo. Undo and redo each copy the current points for
 * the opposite step before restoring their saved list, and they do nothing while that list is
 * empty.
 */
package com.talrero.process.editor.router;

import com.talrero.process.editor.commands.BendpointCommand;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Used internally to create the execute() and undo() commands during a MoveHandleRequest
 */
public class RectilinearMoveHandleCommand extends BendpointCommand {
	
	private RectilinearHandleConnection _rectilinearHandleConnection;
	
	private PointList redoPointList = new PointList();
	private PointList undoPointList = new PointList();

	/**
	 * Constructor
	 */
	public RectilinearMoveHandleCommand() {
		super();
		
	}

	public void execute() {
		super.execute();
		_rectilinearHandleConnection.setOverrideAutomaticRouting(false);
		_rectilinearHandleConnection.setSpawnOffset(0);
		// In the shown code getRouter is set only in RectilinearHandleRouter.route, so the
		// connection must have been routed before this runs.
		_rectilinearHandleConnection.getRouter().stripRedundantPoints(_rectilinearHandleConnection);
		undoPointList = _rectilinearHandleConnection.getOriginalPoints().getCopy();
		_rectilinearHandleConnection.getOriginalPoints().removeAllPoints();
	}

	public void undo() {
		
		if(undoPointList.size() > 0){
		
			super.undo();
			
			redoPointList =  _rectilinearHandleConnection.getPoints().getCopy();	
			
			_rectilinearHandleConnection.setPoints(undoPointList);
			_rectilinearHandleConnection.updateBendpointsFromPoints();
			// Automatic routing is switched on only around layout, so routing rebuilds the points
			// from the restored bendpoints and records their corners; it is then switched off
			// again.
			_rectilinearHandleConnection.setOverrideAutomaticRouting(true);
			_rectilinearHandleConnection.layout();
			_rectilinearHandleConnection.updatePointsFromBendpoints();
			_rectilinearHandleConnection.setOverrideAutomaticRouting(false);
								
		}
		
	}
		
	public void redo() {
		
		if(redoPointList.size() > 0){
			
			super.redo();
			
			undoPointList =  _rectilinearHandleConnection.getPoints().getCopy();	
			
			_rectilinearHandleConnection.setPoints(redoPointList);
			_rectilinearHandleConnection.updateBendpointsFromPoints();
			_rectilinearHandleConnection.setOverrideAutomaticRouting(true);
			_rectilinearHandleConnection.layout();
			_rectilinearHandleConnection.updatePointsFromBendpoints();
			_rectilinearHandleConnection.setOverrideAutomaticRouting(false);
							
		}
		
	
	}

	public RectilinearHandleConnection getRectilinearHandleConnection() {
		return _rectilinearHandleConnection;
	}

	public void setRectilinearHandleConnection(RectilinearHandleConnection connection) {
		_rectilinearHandleConnection = connection;
	}

}
