/*
 * Action that shows the workbench Properties view in the active page of the active window. It does
 * nothing when there is no window or page, and it logs a failure to open the view.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens (or brings to front) the Properties view for the current selection.
 */
public class ShowPropertiesViewAction extends Action {

	public ShowPropertiesViewAction() {
		// The action's text is read from this package's message bundle.
		super(Messages.getString("ShowPropertiesViewAction.text")); //$NON-NLS-1$
	}

	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// No active window or page means there is nowhere to show the view, so the action returns
		// silently.
		if (window == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		try {
			// Opens the view or brings it to the front if it is already open.
			page.showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
			ProcessEditorPlugin.logError(e.getMessage(), e);
		}
	}
}
