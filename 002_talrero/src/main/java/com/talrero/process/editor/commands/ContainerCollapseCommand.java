/*
 * Toggles the collapsed flag of a container step. When it expands the container, it grows each
 * enclosing container or pool so the larger container fits, recording their earlier sizes first.
 * After either toggle it refreshes the container's transitions and every message flow so that
 * connection lines redraw. undo calls execute again to toggle back, then writes the recorded sizes
 * back. redo simply toggles again.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;

public class ContainerCollapseCommand extends Command
{
  /**
   * Its model must be an IContainerStep, since every method casts it that way.
   */
  private AbstractStepPart container;
  /**
   * Holds the bounds each enclosing container or pool had before growing, keyed by its model. undo
   * applies only the size part of each entry.
   */
  private Map<IStep, Rectangle> resizedContainers = new HashMap<IStep, Rectangle>();
  /**
   * Holds the lane sizes of every pool reached while resizing, because growing a pool grows all of
   * its lanes.
   */
  private Map<ISwimlane, Dimension> resizedSwimlanes = new HashMap<ISwimlane, Dimension>();

  public ContainerCollapseCommand(AbstractStepPart part){
    super(com.talrero.process.editor.Messages.getString("Commands.collapseContainer")); //$NON-NLS-1$
    setDebugLabel("Collapse Container"); //$NON-NLS-1$
    container = part;
    resizedContainers = new HashMap<IStep, Rectangle>();
    resizedSwimlanes = new HashMap<ISwimlane, Dimension>();
  }
  @Override
  public void execute()
  {
    // Only expanding resizes anything, because an expanded container can outgrow its parent.
    // Collapsing just sets the flag.
    if (((IContainerStep) container.getModel()).isCollapsed())
    {
      ((IContainerStep) container.getModel()).setIsCollapsed(false);
      // Parents are resized only when the direct parent is a container step or a pool. Any other
      // parent is left as it is.
      if ((container.getParent() instanceof ContainerStepPart) || (container.getParent() instanceof PoolEditPart)){
        // The starting rectangle is the expanded container's location and size, in its parent's
        // coordinates.
        resizeParents((GraphicalEditPart) container.getParent(),
                new Rectangle(((IContainerStep) container.getModel()).getLocation().x,
                              ((IContainerStep) container.getModel()).getLocation().y,
                              ((IContainerStep) container.getModel()).getSize().width,
                              ((IContainerStep) container.getModel()).getSize().height));
      }
    } else
    {
      ((IContainerStep) container.getModel()).setIsCollapsed(true);
    }

    // Refresh all Transitions and Message Flows
    refreshTransitions();
    refreshMessageFlows();
  }

  /**
   * Records the child's current bounds before changing it, then grows it to fit origRect. For a
   * container step, the grown rectangle comes back in the grandparent's coordinates and becomes
   * the next level's origRect, so growth walks up the tree. A pool ends the walk.
   */
  private void resizeParents(GraphicalEditPart child, Rectangle origRect){
    // Detect if child is a pool or a subprocess
    if (child instanceof ContainerStepPart){
      //Store dimensions of subprocess
      resizedContainers.put(((ContainerStepPart) child).getStepModel(), new Rectangle(
              ((ContainerStepPart) child).getStepModel().getLocation().getCopy().x,
              ((ContainerStepPart) child).getStepModel().getLocation().getCopy().y,
              ((ContainerStepPart) child).getStepModel().getSize().getCopy().width,
              ((ContainerStepPart) child).getStepModel().getSize().getCopy().height));
      // Grow the parent so that it fits the child
      Rectangle parentRect = calculateParentSize(child, origRect);
      // Check if parent is also a pool or subprocess
      if (child.getParent() instanceof ContainerStepPart || child.getParent() instanceof PoolEditPart){
        // Recursively resize parents up the tree
        resizeParents((GraphicalEditPart) child.getParent(), parentRect);
      }
    } else if (child instanceof PoolEditPart){
      // Pools are recorded with their content-pane size rather than a model size. Lane sizes are
      // saved too, because calculateParentSize may grow every lane.
      resizedContainers.put((IStep) ((PoolEditPart) child).getPool().getPool(), new Rectangle(
              ((PoolEditPart) child).getPool().getLocation().getCopy().x,
              ((PoolEditPart) child).getPool().getLocation().getCopy().y,
              ((PoolEditPart) child).getContentPane().getBounds().getSize().getCopy().width,
              ((PoolEditPart) child).getContentPane().getBounds().getSize().getCopy().height));
      List<ISwimlane> swimlanes = ((PoolEditPart) child).getPool().getPool().listSwimlanes();
      for (ISwimlane s : swimlanes){
        resizedSwimlanes.put(s, new Dimension(s.getSize().getCopy().width, s.getSize().getCopy().height));
      }
      // The returned rectangle is not used, since the chain stops at the pool.
      calculateParentSize(child, origRect);
    } else {
      return;
    }

  }

  /**
   * For a container step, the size is the union of its old size and the child rectangle plus 20
   * padding. For example, a 200x100 parent at (10,10) holding a child at (150,50) of 100x80 unites
   * with (150,50,120,100), giving 270x150 and a result of (10,10,270,150). Pools are handled by
   * growing their lanes instead.
   */
  private Rectangle calculateParentSize(GraphicalEditPart child, Rectangle childRect){
    Point parentLoc = null;
    Dimension parentSize = null;
    Rectangle parentRect = null;
    if (child instanceof ContainerStepPart){
      parentLoc = new Point(((ContainerStepPart) child).getStepModel().getLocation().getCopy().x,
              ((ContainerStepPart) child).getStepModel().getLocation().getCopy().y);
      parentSize = new Dimension(((ContainerStepPart) child).getStepModel().getSize().getCopy().width,
              ((ContainerStepPart) child).getStepModel().getSize().getCopy().height);
      // Placed at the origin because childRect is relative to this container.
      parentRect = new Rectangle(new Point(0, 0), parentSize);
      // Grow the parent to hold the child plus the default padding
      parentRect.union(new Rectangle(childRect.getLocation(), new Dimension(childRect.width + 20, childRect.height + 20)));
    } else if (child instanceof PoolEditPart){
      // Calculate parent location and size. Location is relative to the parent, and Size is the size of the containing body
      parentLoc = new Point(((IStep)((PoolEditPart) child).getModel()).getLocation().getCopy().x,
              ((IStep)((PoolEditPart) child).getModel()).getLocation().getCopy().y);
      parentSize = ((PoolEditPart) child).getContentPane().getBounds().getSize().getCopy();
    }
    // Pools grow their lanes; subprocesses take the united rectangle
    if (child instanceof PoolEditPart){
      int parentX = parentLoc.x;
      int parentY = parentLoc.y;
      int parentW = parentSize.width;
      int parentH = parentSize.height;

      //Initialize the Rectangle describing the parent's bounds
      parentRect = new Rectangle(parentLoc, parentSize);
      // parentX and parentY cancel out, so this only checks parentW >= childRect right edge and
      // parentH >= childRect bottom edge.
      if ((parentX + parentW >= parentX + childRect.x + childRect.width) && (parentY + parentH >= parentY + childRect.y + childRect.height)){
        // The child fits, but a negative offset extends the parent to the left or top
        if (childRect.x < 0 || childRect.y < 0){
          int newX = parentX;
          int newY = parentY;
          int newW = parentRect.width;
          int newH = parentRect.height;
          if (childRect.x < 0){
            newX = parentX + childRect.x;
            newW += Math.abs(childRect.x);
          }
          if (childRect.y < 0){
            newY = parentY + childRect.y;
            newH += Math.abs(childRect.y);
          }
          parentRect.setLocation(newX, newY);
          parentRect.setSize(newW, newH);
        }
      } else {
        // The child is encroaching outside the bounds of the parent container, so resize the container
        List children = ((PoolEditPart) child).getSwimlanesFigure().getChildren();
        // Calculate the full child rectangle as it may stretch lanes to the most extreme point
        Rectangle childRectCopy = childRect.getCopy();
        // Moves the child rectangle into the same coordinates as parentRect, so the edges below
        // can be compared directly.
        childRectCopy.x = childRectCopy.x + parentLoc.x;
        childRectCopy.y = childRectCopy.y + parentLoc.y;

        // Both orientations measure the overflow past the right and bottom edges in the same way.
        if (((PoolEditPart) child).getPool().getPool().getOrientation() == IPool.Orientation.VERTICAL){
          Rectangle parentRectCopy = parentRect.getCopy();
          int newWidthDelta = 0;
          int newHeightDelta = 0;
          if (childRectCopy.getBottom().y > parentRect.getBottom().y){
            // For example, a parent bottom of 300 and a child bottom of 340 give a delta of 40. A
            // 400x150 lane then becomes 420x210, because each lane gains its delta plus 20 in both
            // dimensions whenever either delta is positive.
            newHeightDelta = childRectCopy.getBottom().y - parentRect.getBottom().y;
            if (newHeightDelta < 0) newHeightDelta = 0;

          }
          if (childRectCopy.getRight().x > parentRect.getRight().x){
            newWidthDelta = childRectCopy.getRight().x - parentRectCopy.getRight().x;
            if (newWidthDelta < 0) newWidthDelta = 0;
          }
          if (newWidthDelta > 0 || newHeightDelta > 0){
            for (int i = 0; i < children.size(); i++){
              SwimlaneFigure swf = (SwimlaneFigure) children.get(i);
              // Grow each lane by the overflow plus padding
              swf.getModel().setSize(new com.softwareag.process.common.geometry.Dimension(swf.getModel().getSize().width + newWidthDelta + 20, swf.getModel().getSize().height + newHeightDelta + 20));
            }
            // Returns the pool's old bounds. Only the lane models were enlarged.
            return parentRect;
          }
        } else {
          Rectangle parentRectCopy = parentRect.getCopy();
          int newWidthDelta = 0;
          int newHeightDelta = 0;
          if (childRectCopy.getRight().x > parentRect.getRight().x){
            newWidthDelta = childRectCopy.getRight().x - parentRect.getRight().x;
            if (newWidthDelta < 0) newWidthDelta = 0;
          }
          if (childRectCopy.getBottom().y > parentRect.getBottom().y){
            newHeightDelta = childRectCopy.getBottom().y - parentRectCopy.getBottom().y;
            if (newHeightDelta < 0) newHeightDelta = 0;
          }
          if (newWidthDelta > 0 || newHeightDelta > 0){
            for (int i = 0; i < children.size(); i++){
              SwimlaneFigure swf = (SwimlaneFigure) children.get(i);
              // Grow each lane by the overflow plus padding
              swf.getModel().setSize(new com.softwareag.process.common.geometry.Dimension(swf.getModel().getSize().width + newWidthDelta + 20, swf.getModel().getSize().height + newHeightDelta + 20));
            }
            return parentRect;
          }
        }
      }
    } else {
      ((IStep) child.getModel()).setSize(new com.softwareag.process.common.geometry.Dimension(parentRect.getSize().width, parentRect.getSize().height));
      parentRect.translate(parentLoc);
    }
    return parentRect;
  }
  /**
   * Goes through every message flow in the diagram. Straight lines lose their bendpoints so they
   * redraw from the new endpoints, and the edit parts of the source and target steps are refreshed
   * rather than the flow's own part.
   */
  private void refreshMessageFlows(){
    IBusinessProcessDiagram bpd = ((IContainerStep) container.getModel()).getBusinessProcessDiagram();

    for (IMessageFlow messageFlow : bpd.getMessageFlows()) {
      if (messageFlow.getLineShape().equals(IConnectionLine.LineShape.STRAIGHT))
      {
        messageFlow.getBendpoints().clear();
      }
      refreshPart(messageFlow.getSource());
      refreshPart(messageFlow.getTarget());
    }
  }

  /**
   * Only the container's own inbound and outbound transitions are handled here, and each
   * transition's own edit part is refreshed.
   */
  private void refreshTransitions(){
    IContainerStep cStep = (IContainerStep) container.getStepModel();
    for (ITransition input : cStep.getInboundTransitions())
    {
      if (input.getLineShape().equals(IConnectionLine.LineShape.STRAIGHT))
      {
        input.getBendpoints().clear();
      }
      refreshPart(input);
    }

    for (ITransition output : cStep.getOutboundTransitions())
    {
      if (output.getLineShape().equals(IConnectionLine.LineShape.STRAIGHT))
      {
        output.getBendpoints().clear();
      }
      refreshPart(output);
    }
  }

  /**
   * Looks up the edit part for a model object in the viewer's registry. An object with no edit
   * part is skipped.
   */
  private void refreshPart(Object object)
  {
    EditPart part = (EditPart)container.getViewer().getEditPartRegistry().get(object);
    if (part != null)
    {
      part.refresh();
    }
  }

  @Override
  public void redo() {
    // Toggling again on redo also records the sizes afresh if it expands.
    execute();
  }

  @Override
  public void undo() {
    // If execute first expanded the container, this call collapses it again, and the loops below
    // write back the sizes recorded during the expand. If execute first collapsed it, this call
    // expands it and regrows the parents, recording their pre-growth sizes, and the loops then put
    // those sizes back.
    execute();
    refreshPart(container.getModel());
    Set<ISwimlane> swimlanes = resizedSwimlanes.keySet();
    for (ISwimlane s : swimlanes){
      Dimension d = resizedSwimlanes.get(s);
      s.setSize(new com.softwareag.process.common.geometry.Dimension(d.width, d.height));
    }
    Set<IStep> keys = resizedContainers.keySet();
    for (IStep step : keys){
      // Only the size is restored. The recorded location is not used.
      Dimension d = resizedContainers.get(step).getSize();
      step.setSize(new com.softwareag.process.common.geometry.Dimension(d.width, d.height));
    }
  }
}
