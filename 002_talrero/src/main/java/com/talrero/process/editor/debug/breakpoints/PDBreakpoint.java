package com.talrero.process.editor.debug.breakpoints;

import com.talrero.process.editor.Messages;
import com.talrero.process.model.IStep;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * This class defines a breakpoint for PD processes. 
 *  
 *
 */
public class PDBreakpoint extends LineBreakpoint
{
	/**
	 * These fields are set only by the argument constructor; a breakpoint made with the
	 * no-argument constructor keeps them null.
	 */
	private String modelID = null;
	private String stepID = null;
	private String stepName = null;
	private String stepUID = null;

	/**
	 * This method returns the model identifier which is for PD breakpoints: 
	 * com.talrero.process.editor.debug.breakpoints
	 */
	public String getModelIdentifier()
	{
		return IPDBreakpointConstants.ID_PROCESS_DEBUG_MODEL;
	}
	
	//	File
	protected IFile file;

	
	/**
	 *	The constructor for the <code> PDBreakpoint </code>
	 */
	public PDBreakpoint()
			throws CoreException
	{
		super();
	}
	
	/**
	 * The constructor for the <code> PDBreakpoint </code>.
	 * @param inStep The step the breakpoint belongs to
	 * @param inServer The logical server of the step
	 * @param inModelID The GUID of the PD process
	 * @param inStepID The GUID of the step
	 * @param inFile The file containing the PD process
	 * @throws CoreException
	 */
	public PDBreakpoint(	IStep inStep,
							final String inServer,	
							final String inModelID, 
							final String inStepID,
							final IFile inFile)
							throws CoreException
	{
		super();
		
		modelID = inModelID;
		stepID = inStepID;
		stepName = inStep.getName();
		// Requires the step to have a non-null name source and uid, otherwise construction fails
		// with a NullPointerException.
		stepUID = inStep.getUid().toString();
		file = inFile;

		// Marker creation and attribute setup run as one workspace operation, guarded by the
		// marker rule for the file.
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() 
		{
			public void run(IProgressMonitor monitor)
							throws CoreException 
			{
				//	Create a marker for the debug breakpoint
				IMarker marker = file.createMarker(IPDBreakpointConstants.MARKERID);
				//	Add the specific PD attributes
				marker.setAttribute(IPDBreakpointConstants.MODELID_ATTR, modelID);
				marker.setAttribute(IPDBreakpointConstants.STEPID_ATTR, stepID);
				marker.setAttribute(IPDBreakpointConstants.STEPNAME_ATTR, stepName);
				marker.setAttribute(IPDBreakpointConstants.STEP_UID_ATTR, stepUID);
				//	Add the default attributes
				marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
				// Breakpoint ID ties the marker to this debug model so the breakpoint manager can
				// group it with other PD breakpoints.
				marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
				//	Define the description of the breakpoint
				String bpText = Messages.getString("PDBreakpoint.description",	//$NON-NLS-1$
													new Object[] {	inServer, modelID, stepUID } );
				marker.setAttribute(IMarker.MESSAGE, bpText);
				//	Set the marker for the breakpoint
				setMarker(marker);
				// Persisted breakpoints keep their marker across workspace restarts.
				setPersisted(true);
				//	Enable the debug breakpoint
				setEnabled(true);
			}
		};
	
		run(getMarkerRule(file), runnable);
	}

	/**
	 * Returns the GUID of the PD process which belongs to this breakpoint.
	 * @return the GUID of the PD process.
	 */
	public String getModelID() 
	{
		return fromMarker(modelID, IPDBreakpointConstants.MODELID_ATTR);
	}
	
	/**
	 * Returns the GUID of the step which belongs to this breakpoint.
	 * @return the GUID of the step.
	 */
	public String getStepID() 
	{
		return fromMarker(stepID, IPDBreakpointConstants.STEPID_ATTR);
	}
	
	/**
	 * Returns the name of the step which belongs to this breakpoint.
	 * @return the name of the step.
	 */
	public String getStepName() 
	{
		return fromMarker(stepName, IPDBreakpointConstants.STEPNAME_ATTR);
	}
	
	/**
	 * Returns the uid of the step which belongs to this breakpoint.
	 * @return the uid of the step.
	 */
	public String getStepUID() 
	{
		return fromMarker(stepUID, IPDBreakpointConstants.STEP_UID_ATTR);
	}

	/**
	 * Returns the given value, or the marker attribute when the value is not set.
	 */
	private String fromMarker(String value, String attrName)
	{
		IMarker marker = getMarker();
		if (value != null || marker == null)
		{
			return value;
		}
		return marker.getAttribute(attrName, null);
	}
}
