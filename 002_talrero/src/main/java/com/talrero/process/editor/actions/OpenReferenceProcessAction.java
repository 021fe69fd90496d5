/*
 * Opens a referenced process in the process editor by treating an invoke step's invoke id as a
 * process id. run resolves that id to a workspace path and refreshes the file from disk. It then
 * either warns that the process is not in the workspace or opens the file. The label is built from
 * the step's invoke name.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ProcessIDUtil;

import java.text.ParseException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Open ProcessEditor for a reference process.
 * 
 */
public class OpenReferenceProcessAction extends Action {

	private String processId;
	private InvokeStepPart editPart;
	private IInvokeStep stepModel;

	public OpenReferenceProcessAction(InvokeStepPart editPart) {
		this.editPart = editPart;
		this.stepModel = (IInvokeStep) this.editPart.getStepModel();
		// The id is read once here, so later changes to the step's invoke id are not seen by run.
		this.processId = stepModel.getInvokeId();
	}
	
	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		
		// Used as is when the id cannot be parsed, e.g. id "abc" gives path "abc.process".
		String filePath = processId + ".process"; //$NON-NLS-1$
		try {
			filePath = ProcessIDUtil.getWorkspacePathFromProcessId(this.processId);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		IFile file = root.getFile(new Path(filePath));
		try {
			// Refreshing only this file brings its existence in line with disk before the check
			// below; a failed refresh is ignored.
			file.refreshLocal(IResource.DEPTH_ZERO, null); // sync with changes made outside of eclipse
		} catch (CoreException e1) {
		}
		// The warning names the step's invoke name rather than the path that was looked up.
		if(!file.exists()){
			MessageDialog.openWarning(new Shell(), Messages.getString("OpenReferenceProcessAction.ErrorWindowTitle"), Messages.getString("OpenReferenceProcessAction.cannotOpenProcessNotInWorkspace", new Object[] { stepModel.getInvokeName() })); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
			try {
				page.openEditor(new FileEditorInput(file), "com.talrero.process.editor"); //$NON-NLS-1$
			} catch (PartInitException e) {
				e.printStackTrace();
			}	
	}
	
	public String getText() {
		// When there is no step model, null is passed as the format argument.
		return Messages.getString("OpenReferenceProcessAction.ActionLabel", new Object[] { stepModel != null?stepModel.getInvokeName():null }); //$NON-NLS-1$
	}
}
