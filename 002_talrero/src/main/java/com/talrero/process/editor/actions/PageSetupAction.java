/*
 * Opens a PageSetup dialog over the shell of the editor held by ProcessEditorAction, passing false
 * to its constructor; selectionChanged and init only delegate to the superclass.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.print.PageSetup;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

public class PageSetupAction extends ProcessEditorAction {
    public void run(IAction action) {
        PageSetup pageSetup = new PageSetup(editor.getSite().getShell(), false);
        pageSetup.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
    }

	/* (non-Javadoc)
	 * @see com.talrero.process.editor.actions.ProcessEditorAction#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		super.init(window);
	}

}
