/*
 * Opens an invoke step's task in the task designer through IWmTde, optionally running
 * UpdateTaskBusinessDataAction first. The preference "prompt_update_task_businessdata" decides:
 * "prompt" asks the user, "always" updates and "never" skips. The constructor takes wmTde from the
 * active editor.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class opens up task designer editor 
 *
 */
public class OpenTaskDesignerEditorAction extends Action {
	EditPart editPart;
	IWmTde wmTde;
	
	public OpenTaskDesignerEditorAction(EditPart editPart) {
		super(Messages.getString("OpenTaskDesignerEditorAction.openTask.contextMenu"));
		this.editPart = editPart;
	    // The cast assumes the active editor is a ProcessEditor when the action is built.
	    ProcessEditor editor = ((ProcessEditor)ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
	    wmTde = editor.getWmTde();
	}
	
	public void run() {
		boolean updateTaskBusinessData = true;
		IPreferenceStore prefStore;
		prefStore = ProcessEditorPlugin.getDefault().getPreferenceStore();
		String promptPreference=prefStore.getString("prompt_update_task_businessdata");
		if (promptPreference.equals("prompt")) {
			String promptMessage = Messages.getString("OpenTaskDesignerEditorAction.promptForTaskDataUpdate");
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), 
					Messages.getString("OpenTaskDesignerEditorAction.question"), promptMessage, 
					Messages.getString("OpenTaskDesignerEditorAction.decision"), false, 
					ProcessEditorPlugin.getDefault().getPreferenceStore(), 
					"prompt_update_task_businessdata");
			// With the toggle ticked, Yes stores "always" and No stores "never", so later runs
			// stop asking.
			if (dialog.getToggleState()) {
				if (dialog.getReturnCode() == org.eclipse.jface.dialogs.IDialogConstants.YES_ID) {
					prefStore.setValue("prompt_update_task_businessdata", "always");
				}
				else {
					prefStore.setValue("prompt_update_task_businessdata", "never");
				}
			}
			if (dialog.getReturnCode() == org.eclipse.jface.dialogs.IDialogConstants.YES_ID) {
				updateTaskBusinessData = true;
			}
			else {
				updateTaskBusinessData = false;
			}
		}
		// These checks run after any dialog, so a stored value wins; a value other than the three
		// keeps the default of true.
		if (prefStore.getString("prompt_update_task_businessdata").equals("always")) {
			updateTaskBusinessData = true;
		}
		if (prefStore.getString("prompt_update_task_businessdata").equals("never")) {
			updateTaskBusinessData = false;
		}
		if (updateTaskBusinessData) {
		  // The update runs before the editor opens, so it happens even when wmTde is null and the
		  // error below is shown.
		  UpdateTaskBusinessDataAction actionUpdate = new UpdateTaskBusinessDataAction(editPart);
		  actionUpdate.run();
		}

 	 	// The cast assumes the edit part is an InvokeStepPart.
 	 	IInvokeStep invokeStep = (IInvokeStep) ((InvokeStepPart)editPart).getStepModel();
	     if (wmTde != null)
	     {
	    	 wmTde.openInEditor(invokeStep.getInvokeId());
	     }
	     else {
	    	 MessageDialog.openError(ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), 
	    			 Messages.getString("OpenTaskDesignerEditorAction.error"), 
	    			 Messages.getString("OpenTaskDesignerEditorAction.tdeerror"));
	     }
	}
}
