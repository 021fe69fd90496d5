package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.GatewayStepEditPart;

/**
 * Opens the process (see OpenProcessScenario), selects a step in the diagram and runs the step's
 * popup menu entries Toggle Breakpoint, Disable Breakpoint and Toggle Breakpoint again, reporting
 * after each the process breakpoints in the breakpoint manager and the breakpoint markers on the file.
 */
public class BreakpointScenario implements Scenario {

	static final String TOGGLE = "com.talrero.process.editor.debug.breakpoints.actions.ToggleBreakpointAction";
	static final String DISABLE = "com.talrero.process.editor.debug.breakpoints.actions.DisableBreakpointAction";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		GraphicalViewer viewer = editor.getViewer();
		AbstractStepPart step = null;
		for (Object part : viewer.getEditPartRegistry().values()) {
			if (part instanceof AbstractStepPart && !(part instanceof GatewayStepEditPart)) {
				step = (AbstractStepPart) part;
				break;
			}
		}
		// with talrero.driver.once the step is the one of the smallest uid, the same in every start of the
		// workbench, and only the Run menu's Toggle Breakpoint is run, after a report of what the start
		// brought back
		boolean once = Boolean.getBoolean("talrero.driver.once");
		if (once) {
			for (Object part : viewer.getEditPartRegistry().values()) {
				if (part instanceof AbstractStepPart && !(part instanceof GatewayStepEditPart)
						&& ((AbstractStepPart) part).getStepModel().getUid().toString()
								.compareTo(step.getStepModel().getUid().toString()) < 0) {
					step = (AbstractStepPart) part;
				}
			}
		}
		viewer.select(step);
		result.setProperty("step.uid", step.getStepModel().getUid().toString());
		result.setProperty("process.id", editor.getBusinessProcessDiagram().getProcessId());
		if (once) {
			report(editor, "start", result);
			// Run > Toggle Breakpoint: the debug UI's toggle target of the selected step
			ISelection selection = viewer.getSelection();
			IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager()
					.getToggleBreakpointsTarget(editor, selection);
			result.setProperty("toggle1.target", String.valueOf(target == null ? null : target.getClass().getName()));
			((IToggleBreakpointsTargetExtension) target).toggleBreakpoints(editor, selection);
			Driver.flush(viewer.getControl().getDisplay());
			report(editor, "toggle1", result);
			return;
		}

		runPopupAction(viewer, TOGGLE, "toggle1", result);
		report(editor, "toggle1", result);
		runPopupAction(viewer, DISABLE, "disable", result);
		report(editor, "disable", result);
		runPopupAction(viewer, TOGGLE, "toggle2", result);
		report(editor, "toggle2", result);
	}

	/** Shows the viewer's context menu, as a right click would, and runs the contributed action with the given id. */
	static void runPopupAction(GraphicalViewer viewer, String id, String key, Properties result) {
		MenuManager manager = viewer.getContextMenu();
		Menu menu = manager.createContextMenu(viewer.getControl());
		menu.notifyListeners(SWT.Show, new Event());
		IContributionItem item = manager.find(id);
		IAction action = ((ActionContributionItem) item).getAction();
		result.setProperty(key + ".label", action.getText());
		result.setProperty(key + ".enabled", String.valueOf(action.isEnabled()));
		if (action.isEnabled()) {
			action.runWithEvent(new Event());
		}
		menu.notifyListeners(SWT.Hide, new Event());
		Driver.flush(viewer.getControl().getDisplay());
	}

	static void report(ProcessEditor editor, String key, Properties result) throws Exception {
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints("com.talrero.process.editor.debug.breakpoints");
		result.setProperty(key + ".breakpoints", String.valueOf(breakpoints.length));
		for (IBreakpoint bp : breakpoints) {
			IMarker marker = bp.getMarker();
			result.setProperty(key + ".class", bp.getClass().getName());
			result.setProperty(key + ".bp.enabled", String.valueOf(bp.isEnabled()));
			result.setProperty(key + ".marker.type", marker.getType());
			result.setProperty(key + ".marker.file", marker.getResource().getFullPath().toString());
			result.setProperty(key + ".marker.stepID", String.valueOf(marker.getAttribute("stepID")));
			result.setProperty(key + ".marker.modelID", String.valueOf(marker.getAttribute("modelID")));
		}
		result.setProperty(key + ".markers", String.valueOf(
				editor.getFile().findMarkers("com.talrero.process.editor.PDBMarker", true, IResource.DEPTH_ZERO).length));
	}
}
