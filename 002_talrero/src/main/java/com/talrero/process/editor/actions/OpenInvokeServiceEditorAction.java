/*
 * Opens the service an invoke step calls in the asset editor, as an IS_SERVICE on the step's
 * logical server. The step is taken from the edit part only when its model is an invoke step. The
 * action is enabled only when that step has a non-empty invoke id, and run checks the same
 * condition again before launching.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;

/**
 * This action opens the IS service invoked by a step in its asset editor.
 */
public class OpenInvokeServiceEditorAction extends Action {

	IInvokeStep step;
	
	public OpenInvokeServiceEditorAction(EditPart editPart) {
		super(Messages.getString("OpenInvokeServiceEditorAction.menu.title"));
		// Any other edit part leaves step null, which disables the action and makes run return at
		// once.
		if (editPart instanceof AbstractStepPart && ((AbstractStepPart)editPart).getStepModel() instanceof IInvokeStep) {
			step = (IInvokeStep)(((AbstractStepPart)editPart).getStepModel());
		}
	}
	
	
	@Override
	public boolean isEnabled() {
		//Disable if not an IS Service
		if (step == null || step.getInvokeId() == null || step.getInvokeId().equals("")) {
			return false;
		}
		return true;
	}
	

	public void run() {
		if (step == null) {
			return;
		}
		if (!(step.getInvokeId() == null || step.getInvokeId().equals(""))) {
			String serviceNSName = step.getInvokeId();
		    ProcessEditorUtils.launchISAssetEditor(step.getLogicalServer(), serviceNSName, ISNamespaceTree.AssetType.IS_SERVICE);
		}
		
	}
	
	

}
