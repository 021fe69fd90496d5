/*
 * Maps cut requests to a DeleteCommand that removes the host's node from its parent container, and
 * paste requests to a new PasteCommand; all other requests go to the superclass.
 */
package com.talrero.process.editor.policies;

import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.commands.DeleteCommand;
import com.talrero.process.editor.commands.PasteCommand;
import com.talrero.process.model.IContainer;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class StepEditPolicy extends ComponentEditPolicy implements EditPolicy {
  protected Command getDeleteCommand(GroupRequest request) {
    
    DeleteCommand deleteCommand = new DeleteCommand();
    
    // The parent's model must be a container and the host's model a node, or the casts throw; both
    // branches also need the request to be a GroupRequest.
    Object parent = getHost().getParent().getModel();
    
    deleteCommand.setParent(
      (IContainer)parent
    );
    
    deleteCommand.setChild(
      (INode)getHost().getModel()
    );
    return deleteCommand;
  }
  
  protected Command getPasteCommand(GroupRequest request) {
	    
	    // The paste command is returned as created, with no parent or child set here.
	    PasteCommand pasteCommand = new PasteCommand();
	    
	    Object parent = getHost().getParent().getModel();

	    return pasteCommand;
	  }
  
  /** @see org.eclipse.gef.EditPolicy#getCommand(org.eclipse.gef.Request) */
  public Command getCommand(Request request) {
    if (request.getType().equals(
      "cut"
    )) {
      return getDeleteCommand((GroupRequest) request);
    } 
    else if (request.getType().equals(
        "paste"
      )) {
        return getPasteCommand((GroupRequest) request);
    }
    
    return super.getCommand(request);
  }
   
  public boolean understandsRequest(Request req){
	  return super.understandsRequest(req);
  } 
}
