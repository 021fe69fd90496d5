/*
 * Lets the user switch an existing step breakpoint between enabled and disabled from the process
 * editor's context menu. Each selection change records the first selected step's uid and its
 * process id, then looks for the matching breakpoint among those registered with the debug
 * platform under the process breakpoint model id. The action is enabled only when such a
 * breakpoint exists, and its label reads disable or enable to match the breakpoint's current
 * state. Running the action repeats the same lookup, flips the state and swaps the label, so it
 * depends on selectionChanged having filled stepId and modelId first.
 */
package com.talrero.process.editor.debug.breakpoints.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.actions.Messages;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IStep;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that disables or enables the break point of the selected step.
 */
public class DisableBreakpointAction implements IObjectActionDelegate
{
    //  step
    private IStep step;
    
    //  step id
    private String stepId;
    
    //  process id
    private String modelId;
    
    //  graphical viewer of the process editor
    private GraphicalViewer viewer;

    public void run(IAction action)
    {
        // Both ids stay null until a step part has been selected, so running the action before any
        // step selection does nothing.
        if(modelId != null && stepId != null)
        {
            DebugPlugin debugPlugin = DebugPlugin.getDefault();
        
            try
            {
                IBreakpoint [] breakpoints = null;
                IBreakpoint foundBP = null;
                
                //  check if breakpoint already exists
                breakpoints = debugPlugin.getBreakpointManager().getBreakpoints("com.talrero.process.editor.debug.breakpoints");
                // Scans every breakpoint of this model and matches on the modelID and stepID
                // marker attributes; the loop does not stop at the first hit, so if several match,
                // the last one in the array is used.
                for (IBreakpoint bp : breakpoints)
                {
                    if (bp.getMarker().getAttribute("modelID").equals(modelId) &&
                        bp.getMarker().getAttribute("stepID").equals(stepId))
                    {
                        foundBP = bp;
                    }
                }
        
                // With no matching breakpoint there is nothing to flip, and the action label is
                // left as it was.
                if (foundBP != null)
                {
                    if (foundBP.isEnabled())
                    {
                        //  disable breakpoint
                        foundBP.setEnabled(false);
                        
                        //  changes the text from disable to enable
                        action.setText(Messages.getString("DisableBreakpointAction.enable"));
                    }
                    else
                    {
                        //  enable breakpoint
                        foundBP.setEnabled(true);
                        
                        //  changes the text from enable to disable
                        action.setText(Messages.getString("DisableBreakpointAction.disable"));
                    }
                }
            }
            catch (CoreException e) {ProcessEditorPlugin.log(e);}
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            // Only the first element counts; with a multi-selection the other parts are ignored.
            Object ele = ((IStructuredSelection) selection).getFirstElement();
            
            // When the first element is not a step part, the fields and the action's enabled state
            // keep the values from the previous step selection.
            if (ele instanceof AbstractStepPart)
            {
                step = ((AbstractStepPart) ele).getStepModel();
                stepId = step.getUid().toString();
                modelId = ((AbstractStepPart) ele).getStepModel().getParentContainer().getBusinessProcessDiagram().getProcessId();
            
                DebugPlugin debugPlugin = DebugPlugin.getDefault();
                IBreakpoint [] breakpoints = null;
                IBreakpoint foundBP = null;
                
                try
                {
                    //  check if breakpoint already exists
                    breakpoints = debugPlugin.getBreakpointManager().getBreakpoints("com.talrero.process.editor.debug.breakpoints");
                    for (IBreakpoint bp : breakpoints)
                    {
                        if (bp.getMarker().getAttribute("modelID").equals(modelId) &&
                            bp.getMarker().getAttribute("stepID").equals(stepId))
                        {
                            foundBP = bp;
                        }
                    }
            
                    // The action is greyed out when the step has no breakpoint, so it can only
                    // enable or disable breakpoints that already exist.
                    if (foundBP != null)
                    {
                        action.setEnabled(true);
                        
                        //  changes the text to disable a breakpoint
                        if (foundBP.isEnabled())
                            action.setText(Messages.getString("DisableBreakpointAction.disable"));
                        
                        //  changes the text to enable a breakpoint
                        else                
                            action.setText(Messages.getString("DisableBreakpointAction.enable"));
                    }
                    else            
                        action.setEnabled(false);
                    
                }
                catch (CoreException e) {ProcessEditorPlugin.log(e);}
            }
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Only a ProcessEditor's viewer is stored; any other workbench part leaves the previous
        // value in place.
        if (targetPart instanceof ProcessEditor)
            viewer = ((ProcessEditor) targetPart).getViewer();
    }
}
