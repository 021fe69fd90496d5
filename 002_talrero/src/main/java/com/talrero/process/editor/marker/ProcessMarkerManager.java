/*
 * Turns model-validation results into Eclipse problem markers on the process file, and clears them
 * again. The constructor that takes a file first wipes that file's existing problem markers, so a
 * validator can create one manager per run. It then passes its ModelErrorInfo list to
 * logErrorMessages, which adds one marker per entry through createProblemMarker. Workspace
 * failures are printed and swallowed rather than thrown.
 */
package com.talrero.process.editor.marker;

import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.validator.ModelErrorInfo;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * This class handles a set of method to decorate the process file with markers during
 * model validations.
 *
 */
public class ProcessMarkerManager {
	
	IBusinessProcessDiagram businessProcessDiagram = null;
	/**
	 * Target of all markers. It stays null after the no-arg constructor; there clearErrorMessages
	 * returns at once and createProblemMarker has no file to mark.
	 */
	IFile processFile = null;
	
	public ProcessMarkerManager(IBusinessProcessDiagram bpd, IFile processFile){
		this.businessProcessDiagram = bpd;
		this.processFile = processFile; 		
		try {
			// The second argument, true, also deletes subtypes of PROBLEM, and DEPTH_ZERO limits
			// the deletion to this file alone.
			processFile.deleteMarkers(IMarker . PROBLEM, true, IResource . DEPTH_ZERO);			
		} catch (CoreException e) {
			e.printStackTrace();
		}		
	}
	public ProcessMarkerManager(){
	}	
	
	// The marker stores the model id of the object it refers to
	public void createProblemMarker(String msg, String Uid, String location, ModelErrorInfo.ErrorType errorType ){
		try {
			IMarker marker = processFile.createMarker("com.talrero.process.editor.modelerProblemMarker"); //$NON-NLS-1$
			marker.setAttribute(IMarker.MESSAGE, msg);
			// Only ERROR gives error severity; any other ErrorType, null included, becomes a
			// warning.
			if(errorType == ModelErrorInfo.ErrorType.ERROR)
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			else
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			marker.setAttribute("org.eclipse.ui.views.markers.name", processFile.getName()); //$NON-NLS-1$
			marker.setAttribute("org.eclipse.ui.views.markers.path", processFile.getProjectRelativePath().toString()); //$NON-NLS-1$
			marker.setAttribute(IMarker.LOCATION,location );
			marker.setAttribute(IMarker.USER_EDITABLE, false);
			marker.setAttribute("objectID", Uid); //$NON-NLS-1$
			
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	public void logErrorMessages(List<ModelErrorInfo> errors){
		
		// Nothing is cleared here, so null or empty input leaves the existing markers in place.
		if(errors == null || errors.isEmpty())
			return;
		for(int i=0;i<errors.size();i++){
			ModelErrorInfo error = errors.get(i);
			if(error != null)
				createProblemMarker(error.getErrorCode(), error.getModelId(), error.getLocation(), error.getErrorType());			
		}			
	}
	
	public void clearErrorMessages(){
		if(processFile == null)
			return;
		try {
			processFile.deleteMarkers(IMarker . PROBLEM, true, IResource . DEPTH_ZERO);
		} catch (CoreException e) {
			e.printStackTrace();
		}			
	}
	
	
}
