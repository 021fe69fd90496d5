// Stand-in for the event-type support of the vendor's IDE (the editor's IWmEDA and IWmEDAUI, contributed at its
// extension point webMethodsEDA): its wizard asks for a project and an event name and keeps the event type
// ("project/<event>.xsd") for this session; its browser lists the kept ones in a tab of the editor's asset
// browser; an event's document type is made on the logical server under the folder EventTypes, in the package
// named after the event's project. Registered by the bundle com.talrero.eclipse.host.views that eclipse-host
// assembles; the bundle com.talrero.process.eda beside it stands for the IDE's EDA plug-in, whose presence
// the asset browser checks.
package com.talrero.eclipse.host.eda;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

import com.softwareag.is.core.iscomm.server.IServerConnection;
import com.softwareag.is.floweditor.FlowServiceCreationWizard;
import com.softwareag.is.ui.documenttypeeditor.DocumentTypeCreationWizard;
import com.talrero.process.editor.wmeda.IWmEDA;
import com.talrero.process.editor.wmeda.IWmEDAUI;
import com.talrero.process.model.IModelerConstants;
import com.wm.app.b2b.client.Query;
import com.wm.lang.ns.NSName;

public class EventTypeSupport implements IWmEDA, IWmEDAUI {

	/**
	 * Static, so every instance shares the session's event types. Duplicates are kept, and nothing
	 * is stored on disk.
	 */
	private static final java.util.List<String> eventTypes = new ArrayList<String>();

	public String getEventTypeWizard(IWorkbench workbench, Shell shell) {
		EventDialog dialog = new EventDialog(shell);
		// Cancel returns null and keeps nothing.
		if (dialog.open() != Window.OK) {
			return null;
		}
		eventTypes.add(dialog.result);
		return dialog.result;
	}

	public Dialog getEventTypeBrowserDialog(Shell shell, boolean isMultiSelect, boolean showFolders) {
		// This dialog is also the handle getControl and getSelected cast to, so callers must pass
		// it back unchanged.
		return new EventDialog(shell);
	}

	public Control getControl(TabFolder topLevelTabFolder, Dialog dlg) {
		List list = new List(topLevelTabFolder, SWT.SINGLE);
		// The list shows the types kept when it is built. Later additions do not appear in it.
		list.setItems(eventTypes.toArray(new String[0]));
		((EventDialog) dlg).list = list;
		return list;
	}

	public void okPressed(Dialog dlgEventBrowser) {
	}

	public String getSelected(Dialog dlgEventBrowser) {
		List list = ((EventDialog) dlgEventBrowser).list;
		// getControl must have run on this dialog first. With nothing selected the result is null.
		return list.getSelectionCount() == 0 ? null : list.getSelection()[0];
	}

	/** The callers pass the logical server, the event's project and the event ("<event>.xsd"). */
	public String createNSRecordFromEDAEvent(String logicalServer, String project, String event, String destination) {
		try {
			Query query = FlowServiceCreationWizard.connection(logicalServer).getQuery();
			// Removes every ".xsd" in the name: "OrderShipped.xsd" becomes
			// "EventTypes:OrderShipped".
			String eventName = event.replace(".xsd", "");
			NSName name = NSName.create("EventTypes:" + eventName);
			// An existing document type is reused, so a repeated call creates nothing new.
			if (!query.nodeExists(name)) {
				DocumentTypeCreationWizard.makeRecord(query, query.getPackage(project), "EventTypes", eventName);
			}
			return name.toString();
		} catch (Exception e) {
			// Any server failure reaches the caller unchecked.
			throw new RuntimeException(e);
		}
	}

	public String getEventQName(String event) {
		return IModelerConstants.EDA_NAMESPACE_PREFIX + event.replace(".xsd", "");
	}

	public String getEventTypeNSValue(String eventTypeNsName, String key) {
		return null;
	}

	public void createEventType(IServerConnection c, String jndiConnectionName, String created, String folderName) {
	}

	public void createJNDIDestination(String filename, String data) {
	}

	public void deleteEventFolder(String appName, String folderName) {
	}

	public String getEventTypeBrowser(Shell shell, Boolean isMultiSelect) {
		return null;
	}

	/**
	 * Only the three-argument form returns a dialog. This one gives null.
	 */
	public Dialog getEventTypeBrowserDialog(Shell shell, boolean isMultiSelect) {
		return null;
	}

	/** Asks for a project and an event name; as the browser's handle it holds the browser's list. */
	private static class EventDialog extends Dialog {
		private Text project;
		private Text event;
		private String result;
		private List list;

		EventDialog(Shell shell) {
			super(shell);
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("New Event Type");
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			composite.setLayout(new GridLayout(2, false));
			project = FlowServiceCreationWizard.field(composite, "Project:", null);
			event = FlowServiceCreationWizard.field(composite, "Event name:", null);
			return composite;
		}

		protected void okPressed() {
			// Set before super.okPressed closes the dialog. Empty fields still give "/.xsd".
			result = project.getText().trim() + "/" + event.getText().trim() + ".xsd";
			super.okPressed();
		}
	}
}
