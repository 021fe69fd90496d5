package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.properties.IPropertySource;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.IContainerStep;

/**
 * On the process editor opened on talrero.driver.file, locks the container step talrero.driver.step
 * through its property source, as the Properties view's "stepLock" entry does, and reports whether
 * it is collapsed and locked.
 */
public class LockCollapsedContainerScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		IContainerStep container = (IContainerStep) EditProcessScenario.step(editor.getBusinessProcessDiagram().getCanvasPool(),
				System.getProperty("talrero.driver.step"));
		// The edit part adapts to the property source that the Properties view edits, so this sets
		// the lock through the same path.
		IAdaptable part = (IAdaptable) editor.getViewer().getEditPartRegistry().get(container);
		((IPropertySource) part.getAdapter(IPropertySource.class)).setPropertyValue("stepLock", "true");
		// Flushed before reading, so updates the lock triggers have run.
		Driver.flush(window.getShell().getDisplay());
		result.setProperty("collapsed", String.valueOf(container.isCollapsed()));
		result.setProperty("locked", String.valueOf(container.getStepLock()));
	}
}
