/*
 * Read-only description of one task type: its id and display name, input and output parts, rule
 * sets, pages, assignments, events, and the workspace project that holds it.
 */
package com.talrero.process.editor.wmtde;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface ITaskInfo {

	public String getTaskTypeId();
	
	public String getTaskTypeDisplayName();
	
	public List<IPart> getInputParts();
	
	public List<IPart> getOutputParts();
	
	public List<String> getRuleSets();
	
	public List<ITaskPage> getTaskPages();
	
	public List<ITaskAssignment> getTaskAssignments();
	
	public List<ITaskEvent> getTaskEvents();

	public IProject getTaskProject();
}
