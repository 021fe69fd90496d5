// Stand-in for the task designer of the vendor's IDE, which the editor reaches as the IWmTde contributed at its
// extension point com.talrero.process.editor.webMethodsTDE: that designer is not part of this workbench, so the
// stand-in keeps the task types it is given in memory, and opening one only says that no task editor is installed.
// Registered by the bundle com.talrero.eclipse.host.views that eclipse-host assembles.
package com.talrero.eclipse.host.tde;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import com.talrero.process.editor.wmtde.IPart;
import com.talrero.process.editor.wmtde.ITaskAssignment;
import com.talrero.process.editor.wmtde.ITaskEvent;
import com.talrero.process.editor.wmtde.ITaskInfo;
import com.talrero.process.editor.wmtde.ITaskPage;
import com.talrero.process.editor.wmtde.IWmTde;

/**
 * Task types live only in the static map, so every instance sees the same ones for as long as this
 * JVM runs, and none of them survives a restart of the workbench.
 */
public class TaskDesigner implements IWmTde {

	// the editor creates an instance for each look-up, so all instances keep the same task types
	private static final Map<String, TaskType> taskTypes = new HashMap<String, TaskType>();

	public List<ITaskInfo> listTaskTypes() {
		return null;
	}

	public ITaskInfo getTaskInfo(String taskTypeId) {
		// Gives null for any id that newTaskType did not hand out in this JVM.
		return taskTypes.get(taskTypeId);
	}

	public IEditorPart openInEditor(String taskTypeId) {
		TaskType taskType = taskTypes.get(taskTypeId);
		// Display.getCurrent() is null off the UI thread, so this must be called on it. An unknown
		// id is shown as the id itself.
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Task type", "Task type "
				+ (taskType != null ? taskType.name : taskTypeId) + ": no task editor is installed.");
		return null;
	}

	/**
	 * The editor passes the step's name and the process id; the task type gets an id of its own and the
	 * workspace project of the process open in the active editor.
	 */
	public ITaskInfo newTaskType(String name, String processId, List<IPart> inputs, List<IPart> outputs) {
		TaskType taskType = new TaskType();
		// The id is a random UUID because the map is shared by all instances, so ids must not
		// collide.
		taskType.id = UUID.randomUUID().toString();
		taskType.name = name;
		taskType.inputs = inputs;
		taskType.outputs = outputs;
		// This only works while the active editor's input adapts to an IFile; with no active
		// editor or a non-file input, the chain fails.
		taskType.project = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
				.getEditorInput().getAdapter(IFile.class).getProject();
		taskTypes.put(taskType.id, taskType);
		return taskType;
	}

	public IStatus canDeployTaskType(String taskTypeId, String serverAlias, int deployMode, IProgressMonitor monitor) {
		return null;
	}

	public IStatus deployTaskType(String taskTypeId, String serverAlias, int deployMode, IProgressMonitor monitor) {
		return null;
	}

	public IStatus updateTaskTypeSignature(String taskTypeId, List<IPart> inputs, List<IPart> outputs,
			boolean overwriteTaskForms, IProgressMonitor monitor) {
		TaskType taskType = taskTypes.get(taskTypeId);
		if (taskType == null) {
			// An unknown id gives an ERROR status under the hosting bundle's id rather than an
			// exception.
			return new Status(IStatus.ERROR, "com.talrero.eclipse.host.views", "No task type " + taskTypeId + ".");
		}
		// Keeps the caller's lists themselves, replacing the previous ones.
		taskType.inputs = inputs;
		taskType.outputs = outputs;
		return Status.OK_STATUS;
	}

	private static class TaskType implements ITaskInfo {
		String id;
		String name;
		List<IPart> inputs;
		List<IPart> outputs;
		IProject project;

		public String getTaskTypeId() {
			return id;
		}

		public String getTaskTypeDisplayName() {
			return name;
		}

		public List<IPart> getInputParts() {
			return inputs;
		}

		public List<IPart> getOutputParts() {
			return outputs;
		}

		public List<String> getRuleSets() {
			// Empty rather than null, so callers can iterate it.
			return Collections.emptyList();
		}

		public List<ITaskPage> getTaskPages() {
			return null;
		}

		public List<ITaskAssignment> getTaskAssignments() {
			return null;
		}

		public List<ITaskEvent> getTaskEvents() {
			return null;
		}

		public IProject getTaskProject() {
			return project;
		}
	}
}
