/*
 * Opens the HTML documentation report wizard in a dialog and keeps the wizard and the dialog's
 * return code. After run, callers can read the chosen report file, CSS file and image names, and
 * whether the dialog was confirmed.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.documentation.DocumentationHtmlReportWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class GenerateDocumenatationAction extends ProcessEditorAction {
	
	DocumentationHtmlReportWizard reportWizard = null;
	int wizardStatus;

	@Override
	public void run(IAction action) {
		try {
            // The runnable is executed directly on the calling thread, not posted to the display.
            // Any exception that escapes it is swallowed here.
            createRunnable().run();
        } catch(Exception e) {
            
        }
	}
	
	private Runnable createRunnable() {
        return new Runnable(){
            public void run() {
                try {
		            reportWizard = new DocumentationHtmlReportWizard(editor);
		            Shell shell = null;
		            // The inherited editor's shell is used as the dialog parent when an editor is
		            // present, and otherwise the current display's active shell.
		            if(editor != null){
		            	shell = editor.getSite().getShell();
		            }else{
		            	shell = Display.getCurrent().getActiveShell();
		            }
		            WizardDialog dialog = new WizardDialog(shell, reportWizard);
		            // Stores the dialog's return code, which tells a confirmed wizard apart from a
		            // cancelled one.
		            wizardStatus = dialog.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void init(IWorkbenchWindow window) {
		super.init(window);
	}
	
	public String getReportFileName(){
		// Call this only after run, because reportWizard stays null until then. The same holds for
		// the CSS and image getters.
		return reportWizard.getReportFile();
	}
	public String getCSSFileName(){
		return reportWizard.getCSSFile();
	}
	public String getImageName(){
		return reportWizard.getImageName();
	}

	public int getWizardStatus() {
		return wizardStatus;
	}

	public void setWizardStatus(int wizardStatus) {
		this.wizardStatus = wizardStatus;
	}

}
