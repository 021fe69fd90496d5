/*
 * Decides what a drop onto a pool becomes. A timer, error or message boundary event becomes an
 * AddBoundaryEventCommand when the host is a container step part. Any other node becomes one
 * compound command: it creates the child, grows the pool rectangle to cover it, adds a
 * MoveCanvasChildrenCommand built from that growth, and then attaches guides. getTargetEditPart
 * accepts only add, move and create requests, and swimlane children get their own resize policy.
 */
package com.talrero.process.editor.policies;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.commands.AddBoundaryEventCommand;
import com.talrero.process.editor.commands.MoveCanvasChildrenCommand;
import com.talrero.process.editor.commands.PoolCreateCommand;
import com.talrero.process.editor.commands.SetConstraintCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.ITimerEventStep;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * This policy is applied to a Pool. It is called when
 * things are added to a Pool.
 * 
 */
public class PoolLayoutEditPolicy extends ContainerLayoutEditPolicy {

  public PoolLayoutEditPolicy(IBpdFactory factory) {
    super(factory);
  }

  public PoolLayoutEditPolicy(XYLayout layout, IBpdFactory factory) {
    super(layout, factory);
  }
  
  @SuppressWarnings("unchecked") //$NON-NLS-1$
  protected Command getCreateCommand(CreateRequest request) {
    Object newObject = request.getNewObject();
    CompoundCommand result = new CompoundCommand();
    // Only these three boundary kinds are redirected, and on a host that is not a container step
    // part they yield null. A boundary event of another kind falls through to the normal create
    // path.
    if ((newObject instanceof IEvent)
    		&& (((IEvent)newObject).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
    				||((IEvent)newObject).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
      // boundary events are attached to the host step part
      if (newObject instanceof ITimerEventStep) {
        if (getHost() instanceof ContainerStepPart) {
          return new AddBoundaryEventCommand((AbstractStepPart)getHost(), 
              IEvent.EventFlavor.TIMER); 
          }else {
            return null;
          }
      } else 
      if (newObject instanceof IErrorEventStep) {
        if (getHost() instanceof ContainerStepPart) {
          return new AddBoundaryEventCommand((AbstractStepPart)getHost(), 
              IEvent.EventFlavor.ERROR); 
        }else {
            return null;
          }         
      } else if (newObject instanceof IReceiveStep) {
        if (getHost() instanceof ContainerStepPart) {
        	return new AddBoundaryEventCommand((AbstractStepPart)getHost(),
            IEvent.EventFlavor.MESSAGE);
        }else {
            return null;
          }  
      }
    } 
    
    PoolCreateCommand createCommand = new PoolCreateCommand(
    		(PoolEditPart)getHost());
    
    IContainer parent = (IContainer) getHost().getModel();
    createCommand.setParent(parent);

    if (!(newObject instanceof INode)) {
      return null;
    }

    // A pool step dropped onto a pool is refused, so pools are not nested here.
    if (getHost() instanceof PoolEditPart && newObject instanceof IPoolStep) {
      return null;
    }

    createCommand.setChild((INode) newObject);
    
    Rectangle bounds = (Rectangle) getConstraintFor(request);
    try {
		// The drop position is kept, but the size becomes the dimension the superclass gives for
		// this node, and the pool growth below is worked out from that size.
		bounds.setSize( super.getChildDimension((INode)newObject));    	
		createCommand.setLocation(bounds);
		
		INode p = (INode)getHost().getModel();
		Dimension poolSize = ((PoolEditPart)getHost()).getPoolFigure().getSize().getCopy();

		// add the create command
		result.add(createCommand);
		
		//now reset the constraint of the pool
		boolean top = false, bottom = false, left = false, right = false;
		// Location comes from the model and size from the figure; the copy made next is grown,
		// while this one is kept to measure how much it grew.
		Rectangle oldpoolBounds= new Rectangle( new Point(p.getLocation().x, p.getLocation().y), poolSize);
		Rectangle poolBounds = oldpoolBounds.getCopy();
		SetConstraintCommand resizeParentCommand = new SetConstraintCommand();
		resizeParentCommand.setModel(p);
		resizeParentCommand.setLocation(poolBounds);
		resizeParentCommand.setSize(poolSize);
		resizeParentCommand.setLocation(poolBounds
				.getLocation());
		
		// grow the pool bounds so that they include the new child
		Rectangle b = bounds.getCopy();
		// Child bounds are relative to the pool, so they are shifted by its origin before the
		// union. Example: pool at (100,50) sized 400x200 and a child at (350,150) sized 100x80
		// gives (450,200,100,80); the union is (100,50,450,230) and diff is 50x30.
		b.performTranslate(poolBounds.x, poolBounds.y);
		poolBounds.union(b);
		resizeParentCommand.setLocation(poolBounds);

		getLayoutContainer().translateToRelative(b);
		getLayoutContainer().translateFromParent(b);
		b.translate(getLayoutOrigin().getNegated());

		result.add(resizeParentCommand);
		Dimension diff = new Dimension(poolBounds.width - oldpoolBounds.width, poolBounds.height - oldpoolBounds.height);
		// direction values as in PositionConstants
		int resizingDirection = PositionConstants.EAST;
		// Starting from east, each side check that holds overwrites the direction in the order
		// north, west, south, and a matching corner pair then overrides it. In the example only
		// the right and bottom edges moved, so bottom gives SOUTH and the pair makes it
		// SOUTH_EAST.
		if(oldpoolBounds.getRight().x<poolBounds.getRight().x) {
			right = true;
		}
		if(oldpoolBounds.getTop().y<poolBounds.getTop().y) {
			top = true;
			resizingDirection = PositionConstants.NORTH;
		}
		if(oldpoolBounds.getLeft().x<poolBounds.getLeft().x) {
			left = true;
			resizingDirection = PositionConstants.WEST;
		}
		if(oldpoolBounds.getBottom().y < poolBounds.getBottom().y) {
			bottom = true;
			resizingDirection = PositionConstants.SOUTH;
		}
		if (top && right)
			resizingDirection = PositionConstants.NORTH_EAST;
		else if (top && left)
			resizingDirection = PositionConstants.NORTH_WEST;
		else if (bottom && left)
			resizingDirection = PositionConstants.SOUTH_WEST;
		else if (bottom && right)
			resizingDirection = PositionConstants.SOUTH_EAST;
		MoveCanvasChildrenCommand command = new MoveCanvasChildrenCommand( ((PoolEditPart)getHost()).getPool().getPool(),oldpoolBounds,poolBounds, diff, resizingDirection);
		result.add(command);
		
		// now handle the guide
		Command cmd = chainGuideAttachmentCommand(request, newObject, result, true);
		// chainGuideAttachmentCommand is called twice, once with true and once with false; the
		// second call takes the first call's result, and what it returns is the command for the
		// drop.
		return chainGuideAttachmentCommand(request, newObject, cmd, false);
				
    } catch (Exception e) {
		// Any exception while building the commands is printed to standard output and null is
		// returned, so the drop is refused.
		e.printStackTrace(System.out);
	}

   return null;
  }

  protected Command getDeleteDependantCommand(Request request) {
    return null;
  }


  
	/**
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getTargetEditPart(org.eclipse.gef.Request)
	 */
	public EditPart getTargetEditPart(Request request) {
		
		// only add, move and create requests target the pool
		if ("add children".equals(request.getType())
				|| "move".equals(request.getType())
				|| "create child".equals(request.getType())) {
			
			// connection labels are not handled by the pool
			if (request instanceof ChangeBoundsRequest 
					&& ((ChangeBoundsRequest)request).getEditParts() != null
					&& ((ChangeBoundsRequest)request).getEditParts().get(0) != null) {
				// Only the first edit part is checked; if it is a connection label, the pool does
				// not take the request.
				EditPart ep = (EditPart)((ChangeBoundsRequest)request).getEditParts().get(0);
				if (ep instanceof ConnectionLabelEditPart)
					return null;
			}
			return getHost();
		}
		return null;
	}

	protected EditPolicy createChildEditPolicy(EditPart child) {
		if (child instanceof SwimlanePart) {
			return new StepSelectionResizableEditPolicy();
		} else {

			return super.createChildEditPolicy(child);
		}
	}
}
