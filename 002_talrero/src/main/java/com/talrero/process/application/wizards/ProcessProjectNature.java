package com.talrero.process.application.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The process nature (NewProcessProjectWizard.PROCESS_NATURE_ID) that marks the projects offered for
 * processes; it adds no builder.
 */
public class ProcessProjectNature implements IProjectNature {

	private IProject project;

	/**
	 * No builder is added or removed, so adding or removing the nature changes only the nature
	 * list.
	 */
	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
