/*
 * Adds or removes a debug breakpoint on the step selected in the process editor. setActivePart
 * remembers the editor's file, and selectionChanged decides from the first selected edit part
 * whether a breakpoint is allowed there; if it is, it stores that step with its uid and process
 * id. run then searches the breakpoint manager for a breakpoint whose marker carries the same
 * process and step ids. A match is removed; otherwise a new PDBreakpoint is built from the stored
 * step, its logical server, both ids and the file, and then registered.
 */
package com.talrero.process.editor.debug.breakpoints.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.debug.breakpoints.PDBreakpoint;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ErrorEventStepEditPart;
import com.talrero.process.editor.figures.GatewayStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.figures.TimerEventStepEditPart;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStep;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action that removes or inserts the break point of the selected step.
 */
public class ToggleBreakpointAction implements IObjectActionDelegate
{
    // step
    private IStep step;
    
    // step Id
    private String stepId;
    
    // process Id
    private String modelId;
    
    // process file
    private IFile file;
    
    // process editor
    private ProcessEditor processEditor;

    public void run(IAction action)
    {
        // Nothing happens until a permitted step has been selected, because only that path in
        // selectionChanged assigns the ids.
        if(modelId != null && stepId != null)
        {
            DebugPlugin debugPlugin = DebugPlugin.getDefault();
        
            try
            {
                IBreakpoint [] breakpoints = null;
                IBreakpoint foundBP = null;
                
                //  check if breakpoint already exists
                breakpoints = debugPlugin.getBreakpointManager().getBreakpoints("com.talrero.process.editor.debug.breakpoints");
                // If more than one breakpoint matches, the last one in the array is the one
                // removed.
                for (IBreakpoint bp : breakpoints)
                {
                    if (bp.getMarker().getAttribute("modelID").equals(modelId) &&
                        bp.getMarker().getAttribute("stepID").equals(stepId))
                    {
                        foundBP = bp;
                    }
                }
        
                if (foundBP != null)
                {
                    // if breakpoint exists then remove it
                    debugPlugin.getBreakpointManager().removeBreakpoint(foundBP, true);
                }
                else
                {
                    // if breakpoint not exists then create it for the current step
                    PDBreakpoint pbp = new PDBreakpoint(step, step.getLogicalServer(), modelId, stepId, file);
                    debugPlugin.getBreakpointManager().addBreakpoint(pbp);
                }
            }
            catch (CoreException e) {ProcessEditorPlugin.log(e);}
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            Object ele = ((IStructuredSelection) selection).getFirstElement();
            // evtTemp stays null for every part other than receive, signal and error event parts,
            // and the test below treats null as allowed.
            IEvent.EventType evtTemp = null;
            
            if (ele instanceof ReceiveStepPart)
                evtTemp = ((IReceiveStep)((ReceiveStepPart) ele).getModel()).getEventType();
            else if (ele instanceof SignalEventStepEditPart)
                evtTemp = ((ISignalEventStep)((SignalEventStepEditPart) ele).getModel()).getEventType();
            else if (ele instanceof ErrorEventStepEditPart)
                evtTemp = ((IErrorEventStep)((ErrorEventStepEditPart) ele).getModel()).getEventType();
            
            // Allowed are all timer event parts, plus any other step part that is not a gateway
            // and whose event type is null or neither boundary type. For example, a receive step
            // of type INTERMEDIATE_BOUNDARY_INTERRUPTING fails the inner test and is not a timer
            // part, so the action is disabled, while a timer event part is enabled in every case.
            if ((ele instanceof AbstractStepPart) &&
                ((evtTemp == null || 
                 (evtTemp != null && evtTemp != IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING && evtTemp != IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) ||
                 evtTemp == IEvent.EventType.INTERMEDIATE_CATCH ||
                 evtTemp == IEvent.EventType.END) &&
                 !(ele instanceof GatewayStepEditPart)) || (ele instanceof TimerEventStepEditPart))
            {
                step = ((AbstractStepPart) ele).getStepModel();
                stepId = step.getUid().toString();
                modelId = ((AbstractStepPart) ele).getStepModel().getParentContainer().getBusinessProcessDiagram().getProcessId();
                // On a selection that is not allowed, the step and ids stored earlier are kept,
                // but run cannot be reached while the action is disabled.
                action.setEnabled(true);
            }
            else
                action.setEnabled(false);
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Only a ProcessEditor supplies the file; other parts leave file and processEditor
        // unchanged.
        if (targetPart instanceof ProcessEditor)
        {
            file = ((ProcessEditor) targetPart).getFile();
            processEditor = (ProcessEditor)targetPart;
        }
    }
}
