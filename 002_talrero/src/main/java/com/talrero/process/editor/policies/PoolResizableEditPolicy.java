package com.talrero.process.editor.policies;

import com.talrero.process.editor.commands.PoolMoveChildrenCommand;
import com.talrero.process.editor.commands.PoolResizeCommand;
import com.talrero.process.editor.figures.SwimlanePart;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * edit policy for pool's resize
 * 
 * 
 */
public class PoolResizableEditPolicy extends AbstractEditPolicy {

  /**
   * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(org.eclipse.gef.Request)
   */
  public Command getCommand(Request request) {
    // Both request types are cast to ChangeBoundsRequest, so callers must send that type.
    if ("resize".equals(request.getType())) {
      return getResizeCommand((ChangeBoundsRequest) request);
    } else if ("move children".equals(request.getType())) {
      return getMoveChildrenCommand((ChangeBoundsRequest) request);
    }

    return super.getCommand(request);
  }

  protected Command getMoveChildrenCommand(ChangeBoundsRequest request) {
    // only a single edit part may be moved at a time
    List children = request.getEditParts();
    // Exactly one part may be moved; an empty or multi-part selection yields null.
    if (children.size() != 1) {
      return null;
    }
    GraphicalEditPart child = (GraphicalEditPart) children.get(0);
    // Swimlanes cannot be moved through this request.
    if (child instanceof SwimlanePart) {
      return null;
    }
    CompoundCommand compoundCommand = new CompoundCommand();
    PoolMoveChildrenCommand cmd = new PoolMoveChildrenCommand(request);
    compoundCommand.add(cmd);
    // With a single entry, unwrap returns the PoolMoveChildrenCommand itself.
    return compoundCommand.unwrap();
  }

  /**
   * return the resize command, with the size delta scaled by the zoom factor
   * @param request
   * @return
   */
  protected Command getResizeCommand(ChangeBoundsRequest request) {

    // The delta arrives in screen pixels and is divided by the zoom to get model units. Zoom 2.0
    // turns 50x30 into 25x15; the int cast truncates. PoolResizeCommand gets a scaled copy of the
    // request, so the request shared with the other parts and policies keeps the screen delta. If
    // the root is not a ScalableFreeformRootEditPart, the exception is swallowed and the delta
    // stays unscaled.
    Dimension delta = new Dimension(request.getSizeDelta().getCopy());
    try {
      double zoomFactor = ((ScalableFreeformRootEditPart) getHost()
          .getViewer().getRootEditPart()).getZoomManager().getZoom();
      int w = (int) (delta.width / zoomFactor);
      int h = (int) (delta.height / zoomFactor);
      request = SwimlaneResizableEditPolicy.scaledCopy(request, new Dimension(w, h));
    } catch (Exception e) {
    }

    return new PoolResizeCommand(request);
  }
}
