package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.actions.OpenFlowServiceEditorAction;
import com.talrero.process.model.IStep;

/**
 * Opens the process as OpenProcessScenario does, selects the step talrero.driver.step and runs
 * the data-mapping entry of the editor's context menu as the menu is built for the step. Reports the
 * entry's text, the step's wrapper service and whether the pipeline view came up.
 */
public class DataMappingScenario implements Scenario {

	static final String PIPELINE_VIEW = "com.softwareag.is.pipeline.view.views.PipelineView";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		GraphicalViewer viewer = editor.getViewer();
		IStep step = EditProcessScenario.step(editor.getBusinessProcessDiagram().getCanvasPool(),
				System.getProperty("talrero.driver.step"));
		// The viewer's registry maps the model step to its edit part, and selecting that part
		// makes the context menu below be built for the step.
		viewer.select((EditPart) viewer.getEditPartRegistry().get(step));
		IAction entry = Driver.contextMenuAction(viewer, OpenFlowServiceEditorAction.class);
		result.setProperty("entry", entry.getText());
		entry.run();
		// The entry may open editors and views through queued UI events, so they run here before
		// the pipeline view is looked up.
		Driver.flush(window.getShell().getDisplay());
		result.setProperty("service", step.getGeneratedWrapperService());
		// findView gives null when the view is not open on the active page, which is reported as
		// "false".
		result.setProperty("pipelineView", String.valueOf(window.getActivePage().findView(PIPELINE_VIEW) != null));
	}
}
