package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.ContentOutline;

import com.talrero.process.editor.ProcessEditor;

/**
 * Opens the .process file named by talrero.driver.file in the workspace project talrero.driver.project
 * (the folder the test laid out under the workspace) and reports the editor, its model and outline.
 */
public class OpenProcessScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = open(window);
		result.setProperty("editor.id", editor.getSite().getId());
		result.setProperty("editor.class", editor.getClass().getName());
		result.setProperty("process.name", editor.getBusinessProcessDiagram().getProcessName());
		result.setProperty("diagram.parts", String.valueOf(editor.getViewer().getEditPartRegistry().size()));
		IViewPart outline = window.getActivePage().showView(IPageLayout.ID_OUTLINE);
		Driver.flush(window.getShell().getDisplay());
		result.setProperty("outline.page", ((ContentOutline) outline).getCurrentPage().getClass().getName());
	}

	/**
	 * Opens the process in the editor, as a double click on the file does; the scenarios on an open process start here.
	 * Returns the part the workbench opened, as the type the caller expects.
	 */
	@SuppressWarnings("unchecked")
	static <T extends IEditorPart> T open(IWorkbenchWindow window) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(System.getProperty("talrero.driver.project", "p"));
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		T editor = (T) IDE.openEditor(window.getActivePage(),
				project.getFile(System.getProperty("talrero.driver.file")));
		Driver.flush(window.getShell().getDisplay());
		return editor;
	}
}
