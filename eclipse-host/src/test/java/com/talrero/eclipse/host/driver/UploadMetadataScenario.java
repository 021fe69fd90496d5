package com.talrero.eclipse.host.driver;

import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

/**
 * Sets the audit database to the local PostgreSQL on the preference page (as
 * DbConnectionPreferenceScenario does), opens the process as OpenProcessScenario does and runs the
 * "Upload Metadata" action from the window's menu; reports the process key and the steps and
 * transitions of the model the editor holds.
 */
public class UploadMetadataScenario implements Scenario {

	static final String ACTION_ID = "com.talrero.process.metadatadeployer.actions.UploadMetadataAction";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		// The audit database is set before the upload runs; the URL setLocalDb returns is reported
		// as test.url.
		result.setProperty("test.url", DbConnectionPreferenceScenario.setLocalDb(window, System.getProperty("talrero.driver.url"), true));
		ProcessEditor editor = OpenProcessScenario.open(window);

		IAction action = Driver.windowAction(window, ACTION_ID);
		result.setProperty("action.text", action.getText());
		// Runs through runWithEvent with an empty Event, as a menu selection would, rather than
		// through run().
		action.runWithEvent(new Event());
		// Lets the display handle what the action queued before the model is read.
		Driver.flush(window.getShell().getDisplay());

		IBusinessProcessDiagram bpd = editor.getBusinessProcessDiagram();
		result.setProperty("process.key", bpd.getProcessId());
		// TreeSet sorts the entries, so the reported order does not depend on the iteration order
		// of the master maps.
		TreeSet<String> steps = new TreeSet<String>();
		for (IStep step : BpdUtil.getAnInternalPool(bpd).getMasterStepsMap().values()) {
			// Pool steps are left out, so only the steps inside the pool are reported, each as
			// "uid|uniqueName".
			if (!(step instanceof IPoolStep)) {
				steps.add(step.getUid().toString() + "|" + step.getUniqueName());
			}
		}
		result.setProperty("model.steps", String.join(",", steps));
		TreeSet<String> transitions = new TreeSet<String>();
		// Each transition is reported as "sourceUid|targetUid"; two transitions between the same
		// pair of steps collapse into one entry.
		for (ITransition t : BpdUtil.getAnInternalPool(bpd).getMasterTransitionsMap().values()) {
			transitions.add(t.getSource().getUid().toString() + "|" + t.getTarget().getUid().toString());
		}
		result.setProperty("model.transitions", String.join(",", transitions));
	}
}
