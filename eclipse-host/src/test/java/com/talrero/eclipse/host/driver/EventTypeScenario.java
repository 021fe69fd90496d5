package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.properties.ui.ReceiveSubscriptionPropertySection;
import com.talrero.process.model.IReceiveStep;

/**
 * Opens the process as OpenProcessScenario does, switches process developer mode on (as
 * SynchronizeQosScenario does), selects the receive step talrero.driver.step and, in its subscription
 * section on the Implementation tab, chooses EDA; "New" makes the event type talrero.driver.event of the
 * project talrero.driver.eventProject in the event-type wizard, "Browse" picks it in the asset browser's
 * event-store tab. Reports the step's EDA event name, document type and JMS destination.
 */
public class EventTypeScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		Display display = window.getShell().getDisplay();
		ProcessEditor editor = OpenProcessScenario.open(window);
		// The action toggles process developer mode, so running it once turns the mode on only
		// when it starts off.
		Driver.windowAction(window, "com.talrero.process.editor.actions.ToggleAdvancedCapabilityAction").run();
		GraphicalViewer viewer = editor.getViewer();
		IReceiveStep step = (IReceiveStep) EditProcessScenario.step(editor.getBusinessProcessDiagram().getCanvasPool(),
				System.getProperty("talrero.driver.step"));
		// The selection decides which step the subscription section below edits.
		viewer.select((EditPart) viewer.getEditPartRegistry().get(step));
		ReceiveSubscriptionPropertySection section = Driver.section(window, editor,
				"com.talrero.process.editor.properties.tab.implementation", ReceiveSubscriptionPropertySection.class);

		// the receive type EDA
		Combo receiveType = (Combo) field(section, "receiveTypeCombo");
		// Index 2 is the combo's EDA entry. SWT's select() sends no Selection event, so the
		// listeners are notified by hand.
		receiveType.select(2);
		receiveType.notifyListeners(SWT.Selection, new Event());
		Driver.flush(display);

		// "New": the event-type wizard, filled in with the project and the event name
		Driver.whenDialogOpens(display, Dialog.class, shell -> {
			// This relies on the wizard's order of text fields: the project first, then the event
			// name.
			java.util.List<Text> fields = Driver.controls(shell, Text.class);
			// A missing system property gives null here.
			fields.get(0).setText(System.getProperty("talrero.driver.eventProject"));
			fields.get(1).setText(System.getProperty("talrero.driver.event"));
			Driver.pressButton(shell, IDialogConstants.OK_ID);
		});
		((Button) field(section, "newButton")).notifyListeners(SWT.Selection, new Event());
		Driver.flush(display);

		// "Browse": the event type picked in the event-store tab, the tab the browser opens on
		Driver.whenDialogOpens(display, ISAssetBrowserDialog.class, shell -> {
			// Every list in the browser gets its first entry selected, since nothing tells the
			// event-store tab's list apart. An empty list keeps no selection.
			for (List list : Driver.controls(shell, List.class)) {
				list.select(0);
			}
			Driver.pressButton(shell, IDialogConstants.OK_ID);
		});
		((Button) field(section, "browseDocButton")).notifyListeners(SWT.Selection, new Event());
		Driver.flush(display);

		// This is read only after both dialogs have closed and the display is flushed, so the step
		// holds what they set.
		result.setProperty("eventName", step.getEDAEventName());
		// The result is "namespace:local", for example "urn:a" and "Order" give "urn:a:Order". The
		// namespace may hold colons itself, so a reader should split at the last one.
		result.setProperty("documentType",
				step.getOutputMessageType().getNamespaceURI() + ":" + step.getOutputMessageType().getLocalPart());
		result.setProperty("jmsDestination", step.getJMSDestination());
	}

	/** A control of the subscription section, which keeps them to itself. */
	private static Object field(ReceiveSubscriptionPropertySection section, String name) throws Exception {
		return Driver.field(section, ReceiveSubscriptionPropertySection.class, name);
	}
}
