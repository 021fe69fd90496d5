/*
 * Declares an event-type UI contract whose methods take a Shell, workbench, tab folder or Dialog
 * and return a selection string, a Dialog or a Control.
 */
package com.talrero.process.editor.wmeda;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.IWorkbench;

public interface IWmEDAUI {

	/* Invoke Browser in all other tabbed */
	public String getEventTypeBrowser(Shell shell, Boolean isMultiSelect);

	/* Invoke Wizard in all other tabbed */
	public String getEventTypeWizard(IWorkbench workbench, Shell shell);
	
	public Dialog getEventTypeBrowserDialog(Shell shell, boolean isMultiSelect);

	/**
	 * Same as the two-argument form, plus a showFolders flag.
	 */
	public Dialog getEventTypeBrowserDialog(Shell shell, boolean isMultiSelect, boolean showFolders);

	public Control getControl(TabFolder topLevelTabFolder, Dialog dlg);

	public String getSelected(Dialog dlgEventBrowser);
	
	public void okPressed(Dialog dlgEventBrowser);
	
}
