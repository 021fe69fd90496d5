package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.BendpointCommand;
import com.talrero.process.editor.commands.CreateBendpointCommand;
import com.talrero.process.editor.commands.DeleteBendpointCommand;
import com.talrero.process.editor.commands.MoveBendpointCommand;
import com.talrero.process.editor.figures.ConnectionBendpointCreationHandle;
import com.talrero.process.editor.figures.ConnectionBendpointMoveHandle;
import com.talrero.process.editor.figures.TransitionShape;
import com.talrero.process.editor.router.RectilinearConnectionCornerHandle;
import com.talrero.process.editor.router.RectilinearConnectionHSegmentHandle;
import com.talrero.process.editor.router.RectilinearConnectionVSegmentHandle;
import com.talrero.process.editor.router.RectilinearHandleConnection;
import com.talrero.process.editor.router.RectilinearMoveHandleCommand;
import com.talrero.process.model.IConnectionLine;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;
import org.eclipse.gef.handles.ConnectionHandle;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * This is an EditPolicy that shows the selection handles for a Connection.
 * For bendpoint lines, bendpoint handles are used as the selection handles and
 * {@link org.eclipse.gef.requests.BendpointRequest BendpointRequests} are fired
 * from user interaction with these handles. For straight (rectilinear) lines,
 * corner and segment handles are used. These requests are translated in to
 * {@link org.eclipse.gef.commands.Command Commands}, which are returned from
 * {@link #getCommand(Request)}.
 */
public class ConnectionBendpointEditPolicy 
						extends SelectionHandlesEditPolicy
						implements PropertyChangeListener {

    /**
     * This is a sentinel for a null routing constraint. restoreOriginalConstraint compares it by
     * identity to put null back.
     */
    private static final List NULL_CONSTRAINT = new ArrayList();
    private List originalConstraint;
    private boolean isDeleting = false;
    /**
     * These are shared by all instances. setReferencePoints fills them with the absolute
     * neighbours of the dragged bendpoint, and showMoveBendpointFeedback reads them.
     */
    private static final Point ref1 = new Point();
    private static final Point ref2 = new Point();

    private static final int UNRECOGNIZED = -1;
    private static final int MOVE_CORNER_HANDLE = 0;
    private static final int MOVE_HORIZONTAL_SEGMENT_HANDLE = 1;
    private static final int MOVE_VERTICAL_SEGMENT_HANDLE = 2;


	protected Command getCreateBendpointCommand(BendpointRequest request) {
		CreateBendpointCommand command = new CreateBendpointCommand();
		Point p = request.getLocation();
		
		Connection conn = getConnection();
		conn.translateToRelative(p);
		command.setLocation(p);

		// These locals hide the shared static reference points. The anchors' reference points are
		// absolute and are translated here like the request location.
		Point ref1 = getConnection().getSourceAnchor().getReferencePoint();
		Point ref2 = getConnection().getTargetAnchor().getReferencePoint();
		conn.translateToRelative(ref1);
		conn.translateToRelative(ref2);
		// The offsets from both anchors are stored. For p=(100,50) and a source reference of
		// (20,30), the first is (80,20).
		command.setRelativeDimensions(p.getDifference(ref1), p.getDifference(ref2));
		
		command.setConnection((IConnectionLine)request.getSource().getModel());
		command.setIndex(request.getIndex());
		return command;
	}

	/**
	 * Returns a command for moving a bendpoint of a connection
	 * 
	 * @param request the Move Bendpoint request.
	 * @return the Command for moving a bendpoint of a connection
	 */
	protected Command getMoveBendpointCommand(BendpointRequest request) {
		MoveBendpointCommand command = new MoveBendpointCommand();
		Point p = request.getLocation();
		
		Connection conn = getConnection();
		conn.translateToRelative(p);
		command.setLocation(p);

		Point ref1 = getConnection().getSourceAnchor().getReferencePoint();
		Point ref2 = getConnection().getTargetAnchor().getReferencePoint();
		conn.translateToRelative(ref1);
		conn.translateToRelative(ref2);
		command.setRelativeDimensions(p.getDifference(ref1), p.getDifference(ref2));
		
		command.setConnection((IConnectionLine)request.getSource().getModel());
		command.setIndex(request.getIndex());
		return command;
	}

	/**
	 * Returns a command for deleting a bendpoint.
	 * 
	 * @param request the Delete Bendpoint request.
	 * @return the Command for deleting a bendpoint
	 */
	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		BendpointCommand command = new DeleteBendpointCommand();
		Point p = request.getLocation();
		command.setLocation(p);
		command.setConnection((IConnectionLine)request.getSource().getModel());
		command.setIndex(request.getIndex());
		return command;
	}

	/**
	 * Creates the selection handles for the Connection. Bendpoint lines get bendpoint
	 * creation and move handles; straight lines get a corner or segment handle for
	 * every inner point.
	 */
	protected List createSelectionHandles() {

		List list = NULL_CONSTRAINT;

		if( (((TransitionShape)getConnection()).getLineShape() == IConnectionLine.LineShape.BENDPOINT) )
		{
			if (isAutomaticallyBending()) {
				list = createHandlesForAutomaticBendpoints();
			} else {
				list = createHandlesForUserBendpoints();
			}
			return list;
		}
		else if( (((TransitionShape)getConnection()).getLineShape() == IConnectionLine.LineShape.STRAIGHT) )
		{
			list = new ArrayList();
			ConnectionEditPart conEditPart = (ConnectionEditPart)getHost();
			Connection con = (Connection)conEditPart.getFigure();
			PointList points = con.getPoints();

			ConnectionHandle handle = null;
			// End points get no handles. With 5 points, index 1 is a segment, 2 a corner and 3 a
			// segment.
			for( int i = 1; i < points.size() -1; i++)
			{
				// every other point in the points list will be a corner
				if( i % 2 == 0)
				{
					handle = new RectilinearConnectionCornerHandle(conEditPart, i); 
				}
				// handle is either horizontal or vertical
				else
				{
					Point prev = points.getPoint(i - 1);
					Point next = points.getPoint(i + 1);
					// vertical
					if( prev.x == next.x )
					{
						handle = new RectilinearConnectionVSegmentHandle(conEditPart, i);
					}
					// horizontal
					else
					{
						handle = new RectilinearConnectionHSegmentHandle(conEditPart, i);
					}
				}
				list.add(handle);
			}
		}
		return list;
	}

	/**
	 * Activates the role as a PropertyChangeListener so that whenever a <em>points</em> 
	 * property
	 * change occurs, the SelectionHandles for the host are refreshed.
	 */
	public void activate() {
		super.activate();
		getConnection().addPropertyChangeListener(Connection.PROPERTY_POINTS, this);
	}

	/**
	 * Returns a list of bendpoint creation handles, one for each segment
	 * of the automatically bending connection.
	 *
	 * @return the list of selection handles
	 */
	private List createHandlesForAutomaticBendpoints() {
		List list = new ArrayList();
		ConnectionEditPart connEP = (ConnectionEditPart) getHost();
		
		PointList points = getConnection().getPoints();
		// Every creation handle uses bendpoint index 0, since there are no user bendpoints yet.
		for (int i = 0; i < points.size() - 1; i++)
			list.add(new ConnectionBendpointCreationHandle(connEP, 0, i));

		return list;
	}

	/**
	 * Returns a list of the bendpoint move and creation handles to be used
	 * on this connection. A creation handle is added for every segment and a
	 * move handle for every user-defined bendpoint.
	 * 
	 * @return the list of selection handles
	 */
	private List createHandlesForUserBendpoints() {
		List list = new ArrayList();
		ConnectionEditPart connEP = (ConnectionEditPart) getHost();
		
		PointList points = getConnection().getPoints();
		List bendPoints = (List) getConnection().getRoutingConstraint();
		int bendPointIndex = 0;
		Point currBendPoint = null;

		if (bendPoints == null) {
			bendPoints = NULL_CONSTRAINT;
		} else if (!bendPoints.isEmpty()) {
			currBendPoint = ((Bendpoint)bendPoints.get(0)).getLocation();
		}
		
		
		// Each segment gets a creation handle. A move handle is added only when the next point
		// equals the next unmatched constraint bendpoint. Constraint bendpoints are therefore
		// matched in order along the line. currBendPoint is null only when the list is empty, and
		// the size check guards that case.
		for (int i = 0; i < points.size() - 1; i++) {
			list.add(new ConnectionBendpointCreationHandle(connEP, bendPointIndex, i));

			/* First figure out if the i+1th point is a bend point. */

			if (i < points.size() - 1) {
				if (bendPointIndex < bendPoints.size() && currBendPoint.equals(points.getPoint(i+1))) {
					/* Found a bend point: add a new bendpoint move handle */
					list.add(new ConnectionBendpointMoveHandle(connEP, bendPointIndex, i + 1));
					bendPointIndex++;
					if (bendPointIndex < bendPoints.size())
						currBendPoint = ((Bendpoint)bendPoints.get(bendPointIndex)).getLocation();
				}
			}
			
		}

		return list;		
	}

	/**
	 * Deactivates this role as a PropertyChangeListener on the Connection.
	 */
	public void deactivate() {
		getConnection().removePropertyChangeListener(Connection.PROPERTY_POINTS, this);
		super.deactivate();
	}

	/**
	 * Erase the visual feedback that takes place when a Request occurs. If, for example,
	 * during a MoveBendpointRequest, we change the routing constraint of the Connection meanwhile,
	 * but the MoveBendpointRequest is actually cancelled, then the Connection should go back to
	 * the way it looked before the Request occurred.
	 * 
	 * @param request the request that originated the feedback.
	 */
	protected void eraseConnectionFeedback(BendpointRequest request) {
		restoreOriginalConstraint();
		// This is cleared so the next feedback call saves the constraint afresh.
		originalConstraint = null;
	}

	/**
	 * Erase the visual feedback that takes place when a Request occurs. If, for example,
	 * during a MoveBendpointRequest, we change the routing constraint of the Connection meanwhile,
	 * but the MoveBendpointRequest is actually cancelled, then the Connection should go back to
	 * the way it looked before the Request occurred.
	 * 
	 * @param request request request that originated the feedback.
	 */
	public void eraseSourceFeedback(Request request) {
		// Delete feedback is driven by a move request, so it is erased here too.
		if (REQ_MOVE_BENDPOINT.equals(request.getType())
			|| REQ_CREATE_BENDPOINT.equals(request.getType()))
			eraseConnectionFeedback((BendpointRequest) request);
	}

	/**
	 * Determines the correct target command based on the request. For straight lines the
	 * corner and segment handle move requests are handled; otherwise the request must be
	 * {@link RequestConstants#REQ_CREATE_BENDPOINT} or
	 * {@link RequestConstants#REQ_MOVE_BENDPOINT}.
	 * 
	 * @param request the bendpoint request.
	 * @return the command, or <code>null</code> if the request is not handled
	 */
	public Command getCommand(Request request) {

		if( (((TransitionShape)getConnection()).getLineShape() == IConnectionLine.LineShape.STRAIGHT) )
		{
			if( request instanceof BendpointRequest )
			{
				BendpointRequest bReq = (BendpointRequest)request;

				Object requestType = bReq.getType();
				if( requestType instanceof String )
				{
					String requestStr = (String)requestType;
					int index = bReq.getIndex();

					ConnectionEditPart cep = (ConnectionEditPart)getHost();
					Connection con = (Connection)cep.getFigure();

					Point newLoc = bReq.getLocation();
					

					if( (((TransitionShape)con).getLineShape().equals(IConnectionLine.LineShape.STRAIGHT)) && con instanceof RectilinearHandleConnection )
					{
						RectilinearHandleConnection rhc = (RectilinearHandleConnection)con;

						int requestCode = getRequestType(requestStr);

						// The first straight-line drag freezes the router's layout. It snapshots
						// copies of the current points, switches to manual routing and converts
						// the points to bendpoints. Only then does it add the extra points a drag
						// near an end needs. Later drags skip this block.
						if( !rhc.getOverrideAutomaticRouting() )
						{
							PointList origPoints = new PointList();
							for(int i = 0; i < rhc.getPoints().size(); i++)
							{
								Point pt = rhc.getPoints().getPoint(i).getCopy();
								origPoints.addPoint(pt);
							}
							rhc.setOriginalPoints(origPoints);
							rhc.setOverrideAutomaticRouting(true);

							// create bendpoints and bendpointhandles
							rhc.updateBendpointsFromPoints();
							
							spawnNewHandles(index, newLoc, rhc, requestCode);
						}			

 	     				// This must run after any spawning, because spawning changes the spawn
 	     				// offset used to find the dragged bendpoint.
 	     				setHandleLocations(index, newLoc, rhc, requestCode);
		          		
						switch(requestCode)
						{
							case MOVE_CORNER_HANDLE:
							case MOVE_HORIZONTAL_SEGMENT_HANDLE:
							case MOVE_VERTICAL_SEGMENT_HANDLE:
							{
								// The connection is laid out with the edited bendpoints before the
								// command is built.
								rhc.layout();
								RectilinearMoveHandleCommand command = new RectilinearMoveHandleCommand();
								command.setRectilinearHandleConnection(rhc);
								command.setConnection((IConnectionLine)bReq.getSource().getModel());
								return command;
							}
							default:
							{
								return null;
							}
						}
					}
				}
			}
	    	return null;
		}
		else
		{
			if (REQ_MOVE_BENDPOINT.equals(request.getType())) {
				// During a drag onto the straight line, the move request yields a delete command.
				if (isDeleting)
					return getDeleteBendpointCommand((BendpointRequest) request);
				return getMoveBendpointCommand((BendpointRequest) request);
			}
			
			if (REQ_CREATE_BENDPOINT.equals(request.getType()))
				return getCreateBendpointCommand((BendpointRequest) request);

			return null;
		}
	}

	private int getRequestType( String request )
	{
		if( request.equals("REQ_MOVE_CORNER_HANDLE"))
		{
			return MOVE_CORNER_HANDLE;
		}
		else if( request.equals("REQ_MOVE_HORIZONTAL_SEGMENT_HANDLE"))
		{
			return MOVE_HORIZONTAL_SEGMENT_HANDLE;
		}
		else if( request.equals("REQ_MOVE_VERTICAL_SEGMENT_HANDLE"))
		{
			return MOVE_VERTICAL_SEGMENT_HANDLE;
		}
		else
		{
			// An unknown request makes spawning and handle placement no-ops, and getCommand
			// returns null.
			return UNRECOGNIZED;
		}
	}

	private void spawnNewHandles(int index, Point newLoc, RectilinearHandleConnection rhc, int requestCode)
	{
		if( requestCode == UNRECOGNIZED )
		{
			return;
		}
		switch( requestCode )
		{
			case MOVE_CORNER_HANDLE:
			{
				if( isSecondCornerHandle(index, rhc) )
				{
					spawnHandlesForSecondCornerHandleDrag(index, newLoc, rhc, requestCode);
				}
				break;
			}
			case MOVE_HORIZONTAL_SEGMENT_HANDLE:
			{
				if( isFirstSideHandle(index, rhc) )
				{
					spawnHandlesForFirstSideHandleDrag(index, newLoc, rhc, false);
				}
				break;
	     	 }

			case MOVE_VERTICAL_SEGMENT_HANDLE:
			{
				if( isFirstSideHandle(index, rhc) )
				{
					spawnHandlesForFirstSideHandleDrag(index, newLoc, rhc, true);
				}
				break;
			}
		}
		// recreate all handles
		addSelectionHandles();
	}

	private void setHandleLocations(int index, Point pt, RectilinearHandleConnection rhc, int requestCode)
	{
		if( requestCode == UNRECOGNIZED )
		{
			return;
		}
		// The index refers to the point list as it was when the handles were made. The spawn
		// offset moves it past the four bendpoints that spawning inserted at the start of the
		// list. Both spawn paths that insert at index 1 set the offset to 4.
		int indAdj = index + rhc.getSpawnOffset();
		AbsoluteBendpoint bp = rhc.getBendpoint(indAdj);
		AbsoluteBendpoint bpPrev = rhc.getBendpoint(indAdj - 1);
		AbsoluteBendpoint bpNext = rhc.getBendpoint(indAdj + 1);
		AbsoluteBendpoint bp2Prev = rhc.getBendpoint(indAdj - 2);
		AbsoluteBendpoint bp2Next = rhc.getBendpoint(indAdj + 2);
		AbsoluteBendpoint bp3Prev = rhc.getBendpoint(indAdj - 3);
		AbsoluteBendpoint bp3Next = rhc.getBendpoint(indAdj + 3);
		switch( requestCode )
		{
			// Points alternate between corners (even index) and segment midpoints (odd index).
			// Moving a segment moves its midpoint and both flanking corners to the new y. It then
			// re-centres the midpoints of the two neighbouring segments. For example, with
			// bpPrev.y=80 and bp3Prev.y=20, bp2Prev.y becomes 50. Integer division truncates.
			case MOVE_HORIZONTAL_SEGMENT_HANDLE:
			{
				bp.y = pt.y;
				bp.x = ((bpPrev.x) + (bpNext.x))/2;
				bpPrev.y = bp.y;
				bp2Prev.y = (bpPrev.y + bp3Prev.y)/2;
				bpNext.y = bp.y;
				bp2Next.y = (bpNext.y + bp3Next.y)/2;
				break;
			}
			case MOVE_VERTICAL_SEGMENT_HANDLE:
			{
				bp.x = pt.x;
				bp.y = ((bpPrev.y) + (bpNext.y))/2;
				bpPrev.x = bp.x;
				bp2Prev.x = (bpPrev.x + bp3Prev.x)/2;
				bpNext.x = bp.x;
				bp2Next.x = (bpNext.x + bp3Next.x)/2;
				break;
			}
			// The dragged corner takes the new location. Whichever neighbour segment is vertical
			// keeps its corners on the new x, the other keeps them on the new y, and each
			// segment's midpoint is recomputed.
			case MOVE_CORNER_HANDLE:
			{
				AbsoluteBendpoint bp4Prev = rhc.getBendpoint(indAdj - 4);
				AbsoluteBendpoint bp4Next = rhc.getBendpoint(indAdj + 4);
				boolean prevVertical = bp.x == bpPrev.x;
				bp.x = pt.x;
				bp.y = pt.y;
				if( prevVertical ) 
				{
					bpPrev.x = bp.x;
					bpPrev.y = (bp.y + bp2Prev.y)/2;
					bp2Prev.x = bp.x;
					bp3Prev.x = (bp2Prev.x + bp4Prev.x)/2;
					bpNext.y = bp.y;
					bpNext.x = (bp.x + bp2Next.x)/2;
					bp2Next.y = bp.y;
					bp3Next.y = (bp2Next.y + bp4Next.y)/2;
				}
				else
				{
					bpNext.x = bp.x;
					bpNext.y = (bp.y + bp2Next.y)/2;
					bp2Next.x = bp.x;
					bp3Next.x = (bp2Next.x + bp4Next.x)/2;
					bpPrev.y = bp.y;
					bpPrev.x = (bp.x + bp2Prev.x)/2;
					bp2Prev.y = bp.y;
					bp3Prev.y = (bp2Prev.y + bp4Prev.y)/2;
				}
				break;
			}
		}
	}

	/**
	 * This is the segment handle next to either end point.
	 */
	private boolean isFirstSideHandle(int handleIndex, RectilinearHandleConnection con)
	{
		int numPts = con.getPoints().size();
		if( handleIndex == 1 || handleIndex == numPts - 2)
		{
			return true;
		}
		return false;
	}

	/**
	 * This is a corner one step in from either end. It only applies when the line has at least 7
	 * points.
	 */
	private boolean isSecondCornerHandle(int handleIndex, RectilinearHandleConnection con)
	{
		int numPts = con.getPoints().size();
		if( numPts >= 7 && ( handleIndex == 2 || handleIndex == numPts - 3 ))
		{
			return true;
		}
		return false;
	}

	private void spawnHandlesForSecondCornerHandleDrag(int index, Point newLoc, RectilinearHandleConnection rhc, int requestCode)
	{
		List bps = rhc.getBendpoints();
		int numBps = bps.size();
		ArrayList newPts = new ArrayList(4);
		int insertIndex = 1;
		boolean forward = true;

		Point np1;
		Point np2;
		Point np3;
		Point np4;
		Point bp1;
		Point bp2;

		// At the start, spawning inserts before the dragged corner, so later lookups need an
		// offset of 4. At the end, indices before the insert are unchanged.
		if( index == 2 )
		{
			bp1 = rhc.getBendpoint(0);
			bp2 = rhc.getBendpoint(1);
			rhc.setSpawnOffset(4);
		}
		else
		{
			bp1 = rhc.getBendpoint(numBps - 1);
			bp2 = rhc.getBendpoint(numBps - 2);
			insertIndex = numBps - 1;
			forward = false;
		}
		if( bp1.x == bp2.x )
		{
			np1 = new AbsoluteBendpoint(bp1.x, bp1.y + (bp2.y - bp1.y)/3 );
			np2 = new AbsoluteBendpoint(bp1.x, bp1.y + (bp2.y - bp1.y)*2/3);
			np3 = new AbsoluteBendpoint(bp1.x, bp1.y + (bp2.y - bp1.y)*2/3);
			np4 = new AbsoluteBendpoint(bp1.x, bp1.y + (bp2.y - bp1.y)*2/3);
		}
		else
		{
			np1 = new AbsoluteBendpoint(bp1.x + (bp2.x - bp1.x)/3, bp1.y);
			np2 = new AbsoluteBendpoint(bp1.x + (bp2.x - bp1.x)*2/3, bp1.y);
			np3 = new AbsoluteBendpoint(bp1.x + (bp2.x - bp1.x)*2/3, bp1.y);
			np4 = new AbsoluteBendpoint(bp1.x + (bp2.x - bp1.x)*2/3, bp1.y);
		}
		if( forward )
		{
			newPts.add(np1);
			newPts.add(np2);
			newPts.add(np3);
			newPts.add(np4);
		}
		else
		{
			newPts.add(np4);
			newPts.add(np3);
			newPts.add(np2);
			newPts.add(np1);
		}
		bps.addAll(insertIndex, newPts);
		rhc.updatePointsFromBendpoints();
	}

	private void spawnHandlesForFirstSideHandleDrag(int index, Point newLoc, RectilinearHandleConnection rhc, boolean isVerticalSegment )
	{
		List bps = rhc.getBendpoints();
		if( bps.size() == 3 )
		{
			spawnAndInsertPoints(bps, isVerticalSegment, true, rhc.getBendpoint(0), rhc.getBendpoint(1), 1);
			// The list size here is read after the first insert, so a list of 3 has grown to 7.
			// This targets the original last two bendpoints (now indices 6 and 5) and inserts
			// before index 6.
			spawnAndInsertPoints(bps, isVerticalSegment, false, rhc.getBendpoint(bps.size() - 1), rhc.getBendpoint(bps.size() - 2), bps.size() - 1);
			rhc.setSpawnOffset(4);
		}
		else
		{
			if( index == 1 )
			{
				spawnAndInsertPoints(bps, isVerticalSegment, true, rhc.getBendpoint(0), rhc.getBendpoint(1), 1);
				rhc.setSpawnOffset(4);
			}
			else
			{
				spawnAndInsertPoints(bps, isVerticalSegment, false, rhc.getBendpoint(bps.size() - 1), rhc.getBendpoint(bps.size() - 2), bps.size() - 1);
			}
		}
		rhc.updatePointsFromBendpoints();
	}

	/**
	 * Four points are inserted so that corners stay on even and midpoints on odd indices after the
	 * insert. One point sits at 1/3 and three coincident points sit at 2/3 of the end segment. For
	 * p1=(0,0), p2=(0,90), that gives (0,30) and three times (0,60). At the far end the order is
	 * reversed, so the 1/3 point still lies next to p1.
	 */
	private void spawnAndInsertPoints(List pts, boolean isVerticalSegment, boolean forward, Point p1, Point p2, int insertIndex)
	{
		Point np1;
		Point np2;
		Point np3;
		Point np4;
		if( isVerticalSegment )
		{
			np1 = new AbsoluteBendpoint(p1.x, p1.y + (p2.y - p1.y)/3);
			np2 = new AbsoluteBendpoint(p1.x, p1.y + (p2.y - p1.y)*2/3);
			np3 = new AbsoluteBendpoint(p1.x, p1.y + (p2.y - p1.y)*2/3);
			np4 = new AbsoluteBendpoint(p1.x, p1.y + (p2.y - p1.y)*2/3);
		}
		else
		{
			np1 = new AbsoluteBendpoint(p1.x + (p2.x - p1.x)/3, p1.y);
			np2 = new AbsoluteBendpoint(p1.x + (p2.x - p1.x)*2/3, p1.y);
			np3 = new AbsoluteBendpoint(p1.x + (p2.x - p1.x)*2/3, p1.y);
			np4 = new AbsoluteBendpoint(p1.x + (p2.x - p1.x)*2/3, p1.y);
		}
		// new points list
		ArrayList newPts = new ArrayList(4);
		if( forward )
		{
			newPts.add(np1);
			newPts.add(np2);
			newPts.add(np3);
			newPts.add(np4);
		}
		else
		{
			newPts.add(np4);
			newPts.add(np3);
			newPts.add(np2);
			newPts.add(np1);
		}
		pts.addAll(insertIndex, newPts);
	}

	/**
	 * Returns the Connection of the Host's figure cast to Connection.
	 * 
	 * @return the connection of the host figure.
	 */
	protected Connection getConnection() {
		return (Connection)((ConnectionEditPart)getHost()).getFigure();
	}

	/**
	 * Returns <code>true</code> if the Constraint is currently null or empty and the number of
	 * PointList points is greater than 2. This means that the Connection is automatically
	 * bending based on the position of its source and target anchors.
	 * 
	 * @return <code>true</code> if the connection is routing automatically.
	 */
	private boolean isAutomaticallyBending() {
		List constraint = (List)getConnection().getRoutingConstraint();
		PointList points = getConnection().getPoints();
		// More than two points with no constraint means the router, not the user, added the bends.
		if (points.size() > 2 && (constraint == null || constraint.isEmpty()))
			return true;
		return false;
	}

	/**
	 * Checks to see if the point <tt>p</tt> lies within a tolerance of 7 of the line segment 
	 * created by the two points.
	 * @param p1 first point defining the line.
	 * @param p2 second point defining the line.
	 * @param p the point to check.
	 * @return <code>true</code> if the line contains the point
	 */
	private boolean lineContainsPoint(Point p1, Point p2, Point p) {
		
		int tolerance = 7; 
		Rectangle rect = Rectangle.SINGLETON;
		rect.setSize(0, 0);
		rect.setLocation(p1.x, p1.y);
		rect.union(p2.x, p2.y);

		rect.expand(tolerance, tolerance);
		if (!rect.contains(p.x, p.y)) return false ;

		double result = 0.0;

		// axis-aligned lines are fully covered by the expanded bounds
		if (p1.x != p2.x && p1.y != p2.y) {
	
			// calculate the cross product                                                                             

			// v1 is the vector between the two defining points                                                        

			int v1x = p2.x - p1.x;
			int v1y = p2.y - p1.y;

			// v2 is the vector between the point being tested                                                         

			// and the first defining point                                                               

			int v2x = p.x - p1.x;
			int v2y = p.y - p1.y;

			int numerator  = v2x * v1y - v1x * v2y;
			int denominator  = v1x * v1x + v1y * v1y;
			
			// This approximates numerator squared over denominator, which is the squared distance
			// from p to the line. Shifting left by 10 before dividing keeps fractional precision
			// in integer arithmetic, and the multiply runs before the shift right. For p1=(0,0),
			// p2=(10,10), p=(0,10): numerator is -100, denominator 200, and the result is 50. That
			// exceeds 7*7=49, so the point is not on the line. The shift stays within int range
			// only while the numerator's magnitude is below 2^21.
			result = ((numerator << 10) / denominator) * numerator >> 10;
		}

		if (result <= tolerance * tolerance) return true;
		return false;
	}

	/**
	 * Property change event. Called when the points of the Connection change. Since the
	 * SelectionHandles displayed are "physical" locations for the Bendpoint handles, they
	 * must change also.
	 * 
	 * @param evt bendpoint properties have changed.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Handles are rebuilt only while the host is selected, since they sit on the connection's
		// current points.
		if (getHost().getSelected() != EditPart.SELECTED_NONE)
			/* Refresh the handles */
			addSelectionHandles();
	}

	/**
	 * Restores the original routing constraint of the Connection.
	 */
	protected void restoreOriginalConstraint() {
		if (originalConstraint != null)
			if (originalConstraint == NULL_CONSTRAINT)
				getConnection().setRoutingConstraint(null);
			else
				getConnection().setRoutingConstraint(originalConstraint);
	}

	/**
	 * Stores the original routing contraint list for the Connection.
	 */
	protected void saveOriginalConstraint() {
		originalConstraint = (List)getConnection().getRoutingConstraint();
		if (originalConstraint == null)
			originalConstraint = NULL_CONSTRAINT;
		// Feedback edits this copy, so the saved list itself is never changed and can be restored
		// on cancel.
		getConnection().setRoutingConstraint(new ArrayList(originalConstraint));
	}

	private void setReferencePoints(BendpointRequest request) {
		PointList points = getConnection().getPoints();
		int bpIndex = -1;
		List bendPoints = (List)getConnection().getRoutingConstraint();
		Point bp = ((Bendpoint)bendPoints.get(request.getIndex())).getLocation();
		int smallestDistance = -1;
		// This finds the connection point nearest the bendpoint by squared distance, stopping
		// early on an exact match. Its two neighbours become the reference points.
		for (int i = 0; i < points.size(); i++) {
			if (smallestDistance == -1 ||
					points.getPoint(i).getDistance2(bp) < smallestDistance) {
				bpIndex = i;
				smallestDistance = points.getPoint(i).getDistance2(bp);
				if (smallestDistance == 0)
					break;
			}
		}
		
		points.getPoint(ref1, bpIndex - 1);
		getConnection().translateToAbsolute(ref1);
		points.getPoint(ref2, bpIndex + 1);
		getConnection().translateToAbsolute(ref2);
	}

	/**
	 * Shows feedback for the CreateBendpoint Request.
	 * 
	 * @param request the request to create a new bendpoint.
	 */
	protected void showCreateBendpointFeedback(BendpointRequest request) {
		Point p = new Point(request.getLocation());
		getConnection().translateToRelative(p);
		AbsoluteBendpoint bendpoint = new AbsoluteBendpoint(p);
		List constraint;
		// The first call inserts a placeholder at the request index. Later calls only replace that
		// entry as the mouse moves.
		if (originalConstraint == null) {
			saveOriginalConstraint();
			constraint = (List)getConnection().getRoutingConstraint();
			constraint.add(request.getIndex(), bendpoint);
		} else {
			constraint = (List)getConnection().getRoutingConstraint();
		}
		constraint.set(request.getIndex(), bendpoint);
		getConnection().setRoutingConstraint(constraint);
	}

	/**
	 * Shows feedback for the DeleteBendpoint Request.
	 * 
	 * @param request the request to delete a bendpoint.
	 */
	protected void showDeleteBendpointFeedback(BendpointRequest request) {
		// The bendpoint is removed once per feedback cycle. Further calls while still deleting do
		// nothing.
		if (originalConstraint == null) {
			saveOriginalConstraint();
			
			List constraint = (List)getConnection().getRoutingConstraint();
			constraint.remove(request.getIndex());
			getConnection().setRoutingConstraint(constraint);
		}
	}

	/**
	 * Shows feedback for the MoveBendpoint Request
	 * 
	 * @param request the request to move a bendpoint.
	 */
	protected void showMoveBendpointFeedback(BendpointRequest request) {
		Point p = new Point(request.getLocation());

		// While deleting, the reference points are not recomputed, because the bendpoint is gone
		// from the constraint. Leaving the line is measured against the same neighbours.
		if (!isDeleting)
			setReferencePoints(request);

		// Dropping the bendpoint within 7 pixels of the straight line between its neighbours turns
		// the move into a delete. The move feedback is erased and delete feedback is shown
		// instead. getCommand then returns a delete command while isDeleting is set.
		if (lineContainsPoint(ref1, ref2, p)) {
			if (!isDeleting) {
				isDeleting = true;
				eraseSourceFeedback(request);
				showDeleteBendpointFeedback(request);
			}
			return;
		}

		// Leaving the line restores the original constraint, so the save below starts a fresh copy
		// for move feedback.
		if (isDeleting) {
			isDeleting = false;
			eraseSourceFeedback(request);
		}

		if (originalConstraint == null)
			saveOriginalConstraint();

		List constraint;
		constraint = (List)getConnection().getRoutingConstraint();
		getConnection().translateToRelative(p);
		AbsoluteBendpoint bendpoint = new AbsoluteBendpoint(p);
		constraint.set(request.getIndex(), bendpoint);
		getConnection().setRoutingConstraint(constraint);
	}

	/**
	 * Shows visual feedback as a result of the given Request.
	 * 
	 * @param request create or move request.
	 */
	public void showSourceFeedback(Request request) {
		if (REQ_MOVE_BENDPOINT.equals(request.getType()))
			showMoveBendpointFeedback((BendpointRequest) request);
		else if (REQ_CREATE_BENDPOINT.equals(request.getType()))
			showCreateBendpointFeedback((BendpointRequest) request);
	}
}
