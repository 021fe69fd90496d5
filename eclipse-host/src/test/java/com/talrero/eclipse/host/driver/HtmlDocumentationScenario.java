package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * On the process editor opened on talrero.driver.file (project "p"), runs the Process menu's
 * Generate HTML Documentation, and on the wizard's page picks the classic style sheet and the folder
 * talrero.driver.dir, then presses Finish. Reports the wizard's title; the test reads the files.
 */
public class HtmlDocumentationScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		Display display = window.getShell().getDisplay();
		OpenProcessScenario.open(window);

		// Registered before the action at the end, which opens the wizard.
		Driver.whenDialogOpens(display, WizardDialog.class, shell -> {
			// String.valueOf turns a null title into "null", because Properties rejects null
			// values.
			result.setProperty("wizard.title", String.valueOf(((WizardDialog) shell.getData()).getCurrentPage().getTitle()));
			for (Button radio : Driver.controls(shell, Button.class)) {
				// Only the two style-sheet radios are touched. setSelection sends no event and
				// does not clear the other radio, so each one is set and notified.
				if ((radio.getStyle() & SWT.RADIO) != 0 && (radio.getText().equals("Default") || radio.getText().equals("Classic"))) {
					radio.setSelection(radio.getText().equals("Classic"));
					radio.notifyListeners(SWT.Selection, new Event());
				}
			}
			// the folder field starts with the user's home
			for (Text text : Driver.controls(shell, Text.class)) {
				// The folder field is recognised only by its starting text. If it does not start
				// with the home folder, the folder is left as it is.
				if (text.getText().equals(System.getProperty("user.home"))) {
					text.setText(System.getProperty("talrero.driver.dir"));
				}
			}
			Driver.pressButton(shell, IDialogConstants.FINISH_ID);
		});
		Driver.windowAction(window, "com.talrero.process.editor.actions.GenerateDocumenatationAction").run();
	}
}
