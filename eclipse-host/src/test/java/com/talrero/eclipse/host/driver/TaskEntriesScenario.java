package com.talrero.eclipse.host.driver;

import java.util.List;
import java.util.Properties;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.actions.OpenNewTaskWizardAction;
import com.talrero.process.editor.actions.OpenTaskDesignerEditorAction;
import com.talrero.process.editor.actions.UpdateTaskBusinessDataAction;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.properties.util.LogicalDataItemManager;

/**
 * Opens the process as OpenProcessScenario does, selects the service step talrero.driver.step and
 * runs its context menu's task entries: "Implement Step As > New Task...", then, after a data item
 * "orderNumber" is added to the step's inputs, "Update Task Business Data" and "Open Task". Reports the
 * step's invoke type and id, the task type's name, the step's data items and the task type's input parts.
 */
public class TaskEntriesScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		GraphicalViewer viewer = editor.getViewer();
		// The step is named by the talrero.driver.step system property; the cast throws
		// ClassCastException when that step is not an invoke step.
		IInvokeStep step = (IInvokeStep) EditProcessScenario.step(editor.getBusinessProcessDiagram().getCanvasPool(),
				System.getProperty("talrero.driver.step"));
		// The context menu actions act on the viewer's selection, so the step's edit part must be
		// selected first.
		viewer.select((EditPart) viewer.getEditPartRegistry().get(step));
		Driver.contextMenuAction(viewer, OpenNewTaskWizardAction.class).run();
		// Invoke type, id and data items are read after the wizard has run, so they show what
		// creating the task set on the step.
		result.setProperty("invokeType", step.getInvokeType().name());
		result.setProperty("taskName", WmTdeUtil.getWmTdeExtension().getTaskInfo(step.getInvokeId()).getTaskTypeDisplayName());
		result.setProperty("inputs", names(step.listInputLogicalData()));
		result.setProperty("outputs", names(step.listOutputLogicalData()));

		// A new input is added to both the diagram and the step, so the update action has business
		// data to carry into the task.
		ILogicalDataItem item = editor.getBpdFactory().newLogicalDataItem();
		item.setLogicalDataItemName("orderNumber");
		item.setType(WmISTypes.STRING);
		editor.getBusinessProcessDiagram().addLogicalDataItem(item);
		step.addInputLogicalData(item);
		Driver.contextMenuAction(viewer, UpdateTaskBusinessDataAction.class).run();
		// The manager is a shared instance and must be pointed at this step before its task
		// business data is read.
		LogicalDataItemManager.getInstance().setStep(step);
		result.setProperty("taskInputs", names(LogicalDataItemManager.getInstance().getTaskBusinessData(true)));

		// Nothing is reported for Open Task; the scenario only requires it to run without
		// throwing.
		Driver.contextMenuAction(viewer, OpenTaskDesignerEditorAction.class).run();
	}

	/**
	 * Joins display names with commas in list order; an empty list gives "", and items a and b
	 * give "a,b".
	 */
	private static String names(List<ILogicalDataItem> items) {
		StringBuilder s = new StringBuilder();
		for (ILogicalDataItem item : items) {
			s.append(s.length() > 0 ? "," : "").append(item.getDisplayName());
		}
		return s.toString();
	}
}
