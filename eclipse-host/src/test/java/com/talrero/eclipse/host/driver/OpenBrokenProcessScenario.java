package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens the .process file named by talrero.driver.file as OpenProcessScenario does, saves the part that
 * the workbench opened on it as the Save after a first edit does, and reports the part's class.
 */
public class OpenBrokenProcessScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		IEditorPart part = OpenProcessScenario.open(window);
		result.setProperty("editor.class", part.getClass().getName());
		part.doSave(null);
		Driver.flush(window.getShell().getDisplay());
	}
}
