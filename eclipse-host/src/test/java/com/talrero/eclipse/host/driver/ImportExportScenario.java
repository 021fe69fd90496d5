/*
 * Drives the process import and export wizards in non-blocking dialogs so the scenario can fill
 * their pages itself on the UI thread. run imports into p, exports p, then imports the export into
 * q, closing editors and reporting each project after its import. open and finish are shared by
 * all three wizards. importProcess arms a polling timer for the nested New Project wizard before
 * pressing the button that opens it. report reads the project's top-level files back from disk.
 */
package com.talrero.eclipse.host.driver;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Imports the process file talrero.driver.source (a .process alone) with the registered import wizard
 * into the process project p, exports p's process with the export wizard to the folder
 * talrero.driver.export, and imports the exported .process (now with its .config and images) into
 * a second process project q. Each import makes its project with its page's New Project... button.
 * Reports the files of both projects and of the export folder.
 */
public class ImportExportScenario implements Scenario {

	/**
	 * Wizard ids looked up in the workbench's import and export wizard registries; findWizard
	 * returns null for an unregistered id.
	 */
	static final String IMPORT = "com.talrero.process.editor.wizards.ImportProcessWizard";
	static final String EXPORT = "com.talrero.process.editor.wizards.ExportProcessWizard";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
		IProject q = ResourcesPlugin.getWorkspace().getRoot().getProject("q");

		importProcess(window, p, System.getProperty("talrero.driver.source"), "import1", result);
		// false closes without a save prompt, so no dialog stops the scenario before the next
		// step.
		window.getActivePage().closeAllEditors(false);
		report(p, "p", result);

		String export = System.getProperty("talrero.driver.export");
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWizardDescriptor descriptor = workbench.getExportWizardRegistry().findWizard(EXPORT);
		IWorkbenchWizard wizard = descriptor.createWizard();
		// The selection names the process to export, as when the wizard is started on that file.
		wizard.init(workbench, new StructuredSelection(p.getFile("OrderProcess.process")));
		WizardDialog dialog = open(window, wizard);
		WizardPage page = (WizardPage) dialog.getCurrentPage();
		// Every Text on the page gets the folder, so a page with several text fields would get it
		// in each.
		for (Control c : Driver.controls((Composite) page.getControl(), Control.class)) {
			if (c instanceof Text) {
				((Text) c).setText(export);
			}
		}
		// Read before Finish, so the result shows whether the page accepted the folder.
		result.setProperty("export.complete", String.valueOf(page.isPageComplete()));
		result.setProperty("export.finished", String.valueOf(finish(dialog)));

		// The export is read from a subfolder named after the project, here
		// export/p/OrderProcess.process.
		importProcess(window, q, export + "/p/OrderProcess.process", "import2", result);
		window.getActivePage().closeAllEditors(false);
		report(q, "q", result);
	}

	/**
	 * File > Import > Process: makes the project with the page's New Project... button (the New Process
	 * Project wizard: its name, then Finish), chooses the file; then Finish.
	 */
	static void importProcess(IWorkbenchWindow window, IProject project, String source, String key, Properties result)
			throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWizardDescriptor descriptor = workbench.getImportWizardRegistry().findWizard(IMPORT);
		IWorkbenchWizard wizard = descriptor.createWizard();
		wizard.init(workbench, StructuredSelection.EMPTY);
		WizardDialog dialog = open(window, wizard);
		WizardPage page = (WizardPage) dialog.getCurrentPage();
		Shell shell = dialog.getShell();
		// The timer is armed before the button is pressed, so it can act on the New Project wizard
		// even while that press has not returned, as when the wizard runs its own modal loop.
		// Every 250 ms it looks for a visible child shell whose data is a WizardDialog and re-arms
		// itself until it finds one.
		shell.getDisplay().timerExec(250, new Runnable() {
			public void run() {
				for (Shell newProject : shell.getShells()) {
					if (newProject.isVisible() && newProject.getData() instanceof WizardDialog) {
						// The first Text of the New Project wizard takes the project name.
						Driver.controls(newProject, Text.class).get(0).setText(project.getName());
						Driver.pressButton(newProject, IDialogConstants.FINISH_ID);
						// A shell still alive after Finish means the wizard refused to finish;
						// closing it lets the import dialog go on.
						if (!newProject.isDisposed()) {
							newProject.close(); // the wizard did not finish
						}
						// Stops polling once the project wizard has been handled.
						return;
					}
				}
				shell.getDisplay().timerExec(250, this);
			}
		});
		for (Button button : Driver.controls(shell, Button.class)) {
			// Matched by label, so every button with this text is pressed.
			if (button.getText().equals("New Project...")) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		for (Control c : Driver.controls((Composite) page.getControl(), Control.class)) {
			if (c instanceof Text) {
				((Text) c).setText(source);
			} else if (c instanceof Combo) {
				// Read after the project was made, so it shows which project the page picked up.
				result.setProperty(key + ".project", ((Combo) c).getText());
			}
		}
		result.setProperty(key + ".complete", String.valueOf(page.isPageComplete()));
		// String.valueOf turns an absent message into "null".
		result.setProperty(key + ".message", String.valueOf(page.getMessage()));
		result.setProperty(key + ".error", String.valueOf(page.getErrorMessage()));
		result.setProperty(key + ".finished", String.valueOf(finish(dialog)));
		IFile file = project.getFile("OrderProcess.process");
		// True when the import opened an editor on the file in the target project.
		result.setProperty(key + ".editor", String.valueOf(window.getActivePage().findEditor(
				new FileEditorInput(file)) != null));
	}

	static WizardDialog open(IWorkbenchWindow window, IWorkbenchWizard wizard) {
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
		// Without this, open() would block until the dialog closed and the scenario could not
		// reach its pages.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Driver.flush(window.getShell().getDisplay());
		return dialog;
	}

	/** Presses Finish; true when the wizard finished and the dialog closed. */
	static boolean finish(WizardDialog dialog) throws Exception {
		Driver.pressButton(dialog.getShell(), IDialogConstants.FINISH_ID);
		// JFace's getShell() returns null once the window has closed, so null means Finish
		// succeeded.
		boolean closed = dialog.getShell() == null;
		if (!closed) {
			// A refused Finish leaves the dialog open; it is closed here so later steps start
			// without it.
			dialog.close();
		}
		return closed;
	}

	static void report(IProject project, String key, Properties result) throws Exception {
		// Picks up files written straight to disk, which members() would not list otherwise.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		StringBuilder files = new StringBuilder();
		for (IResource member : project.members()) {
			// Only top-level files, skipping names that start with a dot such as .project.
			if (member.getType() == IResource.FILE && !member.getName().startsWith(".")) {
				// A comma goes only before the second and later names, e.g. a and b give "a,b".
				files.append(files.length() == 0 ? "" : ",").append(member.getName());
				result.setProperty(key + ".size." + member.getName(),
						String.valueOf(new File(member.getLocation().toOSString()).length()));
			}
		}
		result.setProperty(key + ".files", files.toString());
	}
}
