package com.talrero.eclipse.host.driver;

import java.lang.reflect.Field;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.properties.ui.EDAIntrinsicEventsProcessPropertySection;
import com.talrero.process.metadatadeployer.actions.DbEDAEvents;
import com.talrero.process.model.IBusinessProcessConfig;

/**
 * Job 17: opens the process as OpenProcessScenario does, switches process developer mode on from the
 * Process menu (as EditProcessScenario does), shows the process's Runtime tab in the Properties view and
 * presses its Synchronize button. Reports the event logging level of the process config (as the deployer
 * computes it) and whether the editor is dirty, before and after.
 */
public class SynchronizeQosScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		Driver.windowAction(window, "com.talrero.process.editor.actions.ToggleAdvancedCapabilityAction").run();
		// nothing selected: the process itself
		editor.getViewer().deselectAll();
		PropertySheet view = (PropertySheet) window.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		window.getActivePage().activate(editor);
		Driver.flush(window.getShell().getDisplay());
		TabbedPropertySheetPage page = (TabbedPropertySheetPage) view.getCurrentPage();
		page.setSelectedTab("com.talrero.process.editor.properties.tab.runtime");
		Driver.flush(window.getShell().getDisplay());

		IBusinessProcessConfig config = editor.getBusinessProcessDiagram().getBusinessProcessConfig();
		result.setProperty("events.before", String.valueOf(new DbEDAEvents(config.getEDAEvents()).getQOSSetting()));
		result.setProperty("dirty.before", String.valueOf(editor.isDirty()));
		for (ISection section : page.getCurrentTab().getSections()) {
			if (section instanceof EDAIntrinsicEventsProcessPropertySection) {
				// the section keeps its button to itself
				Field field = EDAIntrinsicEventsProcessPropertySection.class.getDeclaredField("synchQOSSettingsBtn");
				field.setAccessible(true);
				Button button = (Button) field.get(section);
				result.setProperty("button", button.getText());
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		Driver.flush(window.getShell().getDisplay());
		result.setProperty("events", String.valueOf(new DbEDAEvents(config.getEDAEvents()).getQOSSetting()));
		result.setProperty("dirty", String.valueOf(editor.isDirty()));
	}
}
