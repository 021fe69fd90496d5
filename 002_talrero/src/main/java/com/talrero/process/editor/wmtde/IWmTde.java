/*
 * Service for task types: list them, look one up by id, open one in an editor, create one with
 * input and output parts, check or run deployment to a server alias, and update a type's
 * signature. WmTdeUtil.getWmTdeExtension obtains an implementation from the extension registry.
 */
package com.talrero.process.editor.wmtde;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorPart;

public interface IWmTde {

	public List<ITaskInfo> listTaskTypes();
	
	public ITaskInfo getTaskInfo(String taskTypeId);
	
	public IEditorPart openInEditor(String taskTypeId);
	
	public ITaskInfo newTaskType(String taskTypeId, String displayName, List<IPart> inputs, List<IPart> outputs);
	
	public IStatus canDeployTaskType(String taskTypeId, String serverAlias, int deployMode, IProgressMonitor monitor);
	
	public IStatus deployTaskType(String taskTypeId, String serverAlias, int deployMode, IProgressMonitor monitor);
	
	public IStatus updateTaskTypeSignature(String taskTypeId, List<IPart> inputs, List<IPart> outputs, boolean overwriteTaskForms, IProgressMonitor monitor);
}
