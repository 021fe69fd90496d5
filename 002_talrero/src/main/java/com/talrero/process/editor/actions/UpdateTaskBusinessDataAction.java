/*
 * Sends an invoke step's current input and output logical data to the task definition service as
 * the task's type signature. The service handle is taken from the active ProcessEditor when the
 * action is created. run shows any failure in an error dialog.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IOutputProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class UpdateTaskBusinessDataAction extends Action {
	EditPart editPart;
	IWmTde wmTde;
	IInvokeStep invokeStep;
	public UpdateTaskBusinessDataAction(EditPart editPart) {
		super(Messages.getString("UpdateTaskBusinessDataAction.updateData.contextMenu")); //$NON-NLS-1$
		this.editPart = editPart;
		
		// The handle is looked up once here, not in run. The active editor must be a
		// ProcessEditor, or the cast throws.
		wmTde = ((ProcessEditor) ProcessEditorPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor())
				.getWmTde();
		
	}

	public void run() {
		// The part must be an InvokeStepPart whose step model implements IInvokeStep,
		// IInputProvider and IOutputProvider.
		invokeStep = (IInvokeStep) ((InvokeStepPart) editPart).getStepModel();
		
		if (wmTde != null) {
			// The progress monitor is a one-tick sub-monitor over a NullProgressMonitor, so no
			// progress is shown to the user.
			IStatus taskStatus = wmTde.updateTaskTypeSignature(
					invokeStep.getInvokeId(), 
					WmTdeUtil.makeTdeParts((((IInputProvider) invokeStep).listInputLogicalData())), 
					WmTdeUtil.makeTdeParts(((IOutputProvider) invokeStep).listOutputLogicalData()),true, 
					new SubProgressMonitor(
							new NullProgressMonitor(), 1));
			// Only ERROR severity is reported; warnings and other statuses pass without a message.
			if (taskStatus.getSeverity() == IStatus.ERROR) {
				MessageDialog.openError(ProcessEditorPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.getString("OpenTaskDesignerEditorAction.error"),taskStatus.getMessage()); //$NON-NLS-1$


			}
		}

		else {
			// No service handle was available when the action was created, so a fixed error
			// message is shown.
			MessageDialog.openError(ProcessEditorPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.getString("OpenTaskDesignerEditorAction.error"), //$NON-NLS-1$
					Messages.getString("OpenTaskDesignerEditorAction.tdeerror")); //$NON-NLS-1$

		}
		
	}

}
