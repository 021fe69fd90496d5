/*
 * A workbench-window delegate that runs a ShowInputsOutputsCommand, through its command stack, on
 * a container remembered from the last matching selection.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.ShowInputsOutputsCommand;
import com.talrero.process.editor.figures.ContainerPart;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action class for handling show Inputs/Outputs within the Process editor
 */
public class ShowInputsOutputsAction  implements IWorkbenchWindowActionDelegate {

	ContainerPart canvas;
	
 /**
  * Does nothing until selectionChanged has captured a container.
  */
 public void run()
 {
	 if (canvas == null) {
         return;
     }
     ShowInputsOutputsCommand command = new ShowInputsOutputsCommand(canvas);
     canvas.getViewer().getEditDomain().getCommandStack().execute(command);
 }
 
 public String getToolTipText()
 {
  return Messages.getString("ShowInputsOutputsAction.tooltip");   //$NON-NLS-1$
 }

 public void run(IAction action) {
  this.run();
 }

 /**
  * The canvas is replaced only when the selection object is itself a ContainerPart; any other
  * selection keeps the earlier value.
  */
 public void selectionChanged(IAction action, ISelection selection) 
 {
 	if (selection instanceof ContainerPart) {
 		canvas = (ContainerPart) selection;
 	}
 }
 
 /**
  * The delegate holds no resources, so dispose and init have nothing to do.
  */
 public void dispose() {
 }
 public void init(IWorkbenchWindow window) {
 }
}
