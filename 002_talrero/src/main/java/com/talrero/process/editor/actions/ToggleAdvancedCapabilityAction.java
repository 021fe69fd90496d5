/*
 * A workbench action that switches the process developer setting through ProcessEditorUtils and
 * shows that setting as the action's checked state.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

public class ToggleAdvancedCapabilityAction extends ProcessEditorAction
{	 

	public void dispose()
	{}
	
	
	public void init(IWorkbenchWindow window) {
		super.init(window);
	}
	
	public void run(IAction action) 
	{
		ProcessEditorUtils.setProcessDeveloper();
	}	

	public void selectionChanged(IAction action, ISelection selection) 
	{
		// This runs on every selection change, so the check mark follows the stored setting even
		// when something else changed it.
		if (ProcessEditorUtils.isProcessDeveloperEnabled()) 
		{
			action.setChecked(true);			
		} 
		else 
		{
			action.setChecked(false);
		}		
	}	
}
