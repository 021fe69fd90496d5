package com.talrero.process.editor.debug.breakpoints;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This provides a breakpoint adapter for process steps
 */
public class PDStepBreakpointAdapter 
		implements IToggleBreakpointsTarget, IToggleBreakpointsTargetExtension 
{
	public void toggleLineBreakpoints(	IWorkbenchPart part, 
										ISelection selection)
										throws CoreException
	{
	}

	/**
	 * Line, method and watchpoint toggling are all disabled; only the generic toggleBreakpoints
	 * path is supported.
	 */
	public boolean canToggleLineBreakpoints(	IWorkbenchPart part, 
												ISelection selection) 
	{
		return false;
	}
	
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) 
										throws CoreException
	{
	}

	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) 
	{
		return false;
	}
	
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) 
										throws CoreException
	{
	}

	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) 
	{
		return false;
	}	
	
	
	
	/**
	 * Returns the editor to associate with breakpoints, based on the
	 * part from which a toggle request was issued.
	 *
	 * @param part workbench part
	 * @return the editor part
	 */
	private ProcessEditor getEditor(IWorkbenchPart part) 
	{
		if (part instanceof ProcessEditor) {
			ProcessEditor editorPart = (ProcessEditor) part;
			String extension = editorPart.getBpdFactory().getActiveFileExtension();
			if (	extension != null
					&& extension.equals(IPDBreakpointConstants.PROCESS_EXTENSION))
				return editorPart;
		}
		
		return null;
	}

	/**
	 * Toggle a breakpoint: removes the breakpoint of the selected step
	 * if there is one, otherwise creates a new one.
	 *
	 * @param part the part that is the target of the toggle request
	 * @param selection the selection in the targeted part
	 * @throws org.eclipse.core.runtime.CoreException
	 */
	public void toggleBreakpoints(	IWorkbenchPart part, 
									ISelection selection)
									throws CoreException 
	{
		if (part instanceof ProcessEditor)
		{
			ProcessEditor processEditorPart = (ProcessEditor)part;
			String extension = processEditorPart.getBpdFactory().getActiveFileExtension();
			if (	extension != null
					&& extension.equals(IPDBreakpointConstants.PROCESS_EXTENSION))
			{
				IResource resource = processEditorPart.getFile();
				if (selection != null)
				{
					// Scans every PD breakpoint and deletes the first one that is on this editor's
					// file and belongs to the selected step, so the action works as a toggle.
					IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
						.getBreakpoints(IPDBreakpointConstants.ID_PROCESS_DEBUG_MODEL);
					for (int i=0; i<breakpoints.length; i++)
					{
						IBreakpoint breakpoint = breakpoints[i];
						if (breakpoint instanceof PDBreakpoint
								&& resource.equals(breakpoint.getMarker().getResource()))
						{
							// The selection is cast without checks; canToggleBreakpoints is what
							// ensures the first element is a step part.
							Object obj = ((IStructuredSelection)selection).getFirstElement();
							
							AbstractStepPart isPart = (AbstractStepPart)obj;
							IStep step = isPart.getStepModel();
							String stepID = step.getUid().toString();
		
							// The step ID is compared against the step's uid string, which is the
							// value the constructor received as stepID when toggleBreakpoints
							// created it.
							if (((PDBreakpoint)breakpoint).getStepID().equals(stepID))
							{
								breakpoint.delete();
								return;
							}
						}
					}
					// if we get here, there is no bp which should be removed, create a new one
					Object obj = ((IStructuredSelection)selection).getFirstElement();
					
					AbstractStepPart isPart = (AbstractStepPart)obj;
					IStep step = isPart.getStepModel();
					String sid = step.getUid().toString();
					String logicalServer = step.getLogicalServer();
					IBusinessProcessDiagram bpd = step.getParentContainer().getBusinessProcessDiagram();
					String sModelID = bpd.getProcessId();
					PDBreakpoint pdBreakpoint = new PDBreakpoint(step, logicalServer, sModelID, sid, processEditorPart.getFile());
					// The editor is told about the new breakpoint before it is registered with the
					// global breakpoint manager.
					processEditorPart.breakpointAdded(pdBreakpoint);								
					// Register the PDBreakpoint with the BreakpointManager
			        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(pdBreakpoint);
				}
			}
		}
	}

	/**
	 * Returns whether breakpoints can currently be toggled for
	 * the given workbench part.  Breakpoints can be toggled only when a
	 * process file is open and a step is selected
	 *
	 * @param part workbench part
	 * @return whether the given part is a process editor with a selected step
	 */
	public boolean canToggleBreakpoints(	IWorkbenchPart part, 
											ISelection selection) 
	{
		// Toggling is enabled only for a process-extension editor whose first selected element is
		// a step part.
		if (	getEditor(part) != null 
				&& selection != null)
		{
			Object obj = ((IStructuredSelection)selection).getFirstElement();
			if (obj instanceof AbstractStepPart)
				return true;
		}
		return false;	
	}
}
