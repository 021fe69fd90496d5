/*
 * Records the state after opening (the jpg beside the file and the marker count), deletes through
 * the GEF viewer's selection and the editor's Delete action, saves through the workbench page,
 * then reads the markers and the project's members again. The before and after values go into the
 * result side by side.
 */
package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.ITransition;

/**
 * Opens the .process file named by talrero.driver.file, deletes the transition into the
 * end step with the editor's Delete action, which leaves the model invalid, and saves the editor
 * as the workbench's Save does. Reports the problem markers then on the file; the test reads the
 * files written next to it.
 */
public class SaveProcessScenario implements Scenario {

	/**
	 * Marker type searched with subtypes included, on the file alone (DEPTH_ZERO).
	 */
	public static final String MARKER = "com.talrero.process.editor.modelerProblemMarker";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		IFile file = editor.getFile();
		result.setProperty("opened.editor", editor.getClass().getName());
		// E.g. OrderProcess.process gives OrderProcess.jpg; File.length() is 0 when that file is
		// absent.
		result.setProperty("opened.jpg", String.valueOf(file.getLocation().removeFileExtension().addFileExtension("jpg").toFile().length()));
		result.setProperty("opened.markers", String.valueOf(file.findMarkers(MARKER, true, IResource.DEPTH_ZERO).length));

		IContainer pool = editor.getBusinessProcessDiagram().getCanvasPool();
		for (ITransition t : pool.listTransitions()) {
			if (t.getTarget().getUid().toString().equals("step4")) {
				// GEF's select replaces the selection, so if several transitions match, only the
				// last stays selected.
				editor.getViewer().select((org.eclipse.gef.EditPart) editor.getViewer().getEditPartRegistry().get(t));
			}
		}
		ActionRegistry actions = (ActionRegistry) editor.getAdapter(ActionRegistry.class);
		// Delete acts on the viewer's current selection.
		actions.getAction(ActionFactory.DELETE.getId()).run();
		result.setProperty("transitions", String.valueOf(pool.listTransitions().size()));
		result.setProperty("dirty.before", String.valueOf(editor.isDirty()));

		// false saves without asking for confirmation.
		window.getActivePage().saveEditor(editor, false);
		Driver.flush(window.getShell().getDisplay());
		result.setProperty("dirty.after", String.valueOf(editor.isDirty()));

		IMarker[] markers = file.findMarkers(MARKER, true, IResource.DEPTH_ZERO);
		result.setProperty("markers", String.valueOf(markers.length));
		StringBuilder s = new StringBuilder();
		for (IMarker m : markers) {
			// Each marker becomes "objectID severity message|"; a marker without a severity reads
			// -1 and is listed as a warning.
			s.append(m.getAttribute("objectID", "")).append(" ")
					.append(m.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR ? "error" : "warning").append(" ")
					.append(m.getAttribute(IMarker.MESSAGE, "")).append('|');
		}
		result.setProperty("marker.list", s.toString());
		StringBuilder members = new StringBuilder();
		for (IResource r : file.getProject().members()) {
			members.append(r.getName()).append(' ');
		}
		// Every member, dot-files and folders included, separated by spaces.
		result.setProperty("members", members.toString().trim());
	}
}
