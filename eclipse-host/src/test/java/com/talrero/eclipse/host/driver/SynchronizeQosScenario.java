package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.properties.ui.EDAIntrinsicEventsProcessPropertySection;
import com.talrero.process.metadatadeployer.actions.DbEDAEvents;
import com.talrero.process.model.IBusinessProcessConfig;

/**
 * Opens the process as OpenProcessScenario does, switches process developer mode on from the
 * Process menu (as EditProcessScenario does), shows the process's Runtime tab in the Properties view and
 * presses its Synchronize button. Reports the event logging level of the process config (as the deployer
 * computes it) and whether the editor is dirty, before and after.
 */
public class SynchronizeQosScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		// Switches developer mode on before the Properties view is asked for the Runtime tab.
		Driver.windowAction(window, "com.talrero.process.editor.actions.ToggleAdvancedCapabilityAction").run();
		// nothing selected: the process itself
		editor.getViewer().deselectAll();
		EDAIntrinsicEventsProcessPropertySection section = Driver.section(window, editor,
				"com.talrero.process.editor.properties.tab.runtime", EDAIntrinsicEventsProcessPropertySection.class);

		// The same config object is read before and after, so the second reading shows what the
		// button changed.
		IBusinessProcessConfig config = editor.getBusinessProcessDiagram().getBusinessProcessConfig();
		result.setProperty("events.before", String.valueOf(new DbEDAEvents(config.getEDAEvents()).getQOSSetting()));
		result.setProperty("dirty.before", String.valueOf(editor.isDirty()));
		// The button is read from a private field by name, so renaming synchQOSSettingsBtn in the
		// section breaks this scenario.
		Button button = (Button) Driver.field(section, EDAIntrinsicEventsProcessPropertySection.class, "synchQOSSettingsBtn");
		result.setProperty("button", button.getText());
		// The selection listeners are fired directly with an empty Event, without any real mouse
		// input.
		button.notifyListeners(SWT.Selection, new Event());
		// Lets the display handle what the click queued before the after values are read.
		Driver.flush(window.getShell().getDisplay());
		result.setProperty("events", String.valueOf(new DbEDAEvents(config.getEDAEvents()).getQOSSetting()));
		result.setProperty("dirty", String.valueOf(editor.isDirty()));
	}
}
