/*
 * Wizard that creates a workspace project through the standard new project wizard and then adds
 * the process nature to it. The nature id is appended after any natures the project already has.
 * If the project cannot be found or its description cannot be updated, the error is logged and
 * finish reports failure.
 */
package com.talrero.process.application.wizards;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Creates a new workspace project with the process nature, so that it is offered wherever a
 * process project is chosen.
 */
public class NewProcessProjectWizard extends BasicNewProjectResourceWizard {

	/**
	 * Id of the process nature appended to each new project.
	 */
	public static final String PROCESS_NATURE_ID = "com.talrero.sc.solutions.ui.processnature"; //$NON-NLS-1$

	public NewProcessProjectWizard() {
		super();
	}

	public boolean performFinish() {
		// The superclass creates the project; nothing is added if that failed.
		if (!super.performFinish()) {
			return false;
		}
		IProject project = getNewProject();
		if (project == null) {
			return false;
		}
		try {
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			// The array is one longer than before, so the existing natures keep their order and
			// the process nature comes last.
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = PROCESS_NATURE_ID;
			description.setNatureIds(newNatures);
			// No progress monitor is passed for the description update.
			project.setDescription(description, null);
		} catch (CoreException e) {
			ProcessEditorPlugin.logError(e.getMessage(), e);
			// The project made by the superclass is kept even when adding the nature fails.
			return false;
		}
		return true;
	}
}
