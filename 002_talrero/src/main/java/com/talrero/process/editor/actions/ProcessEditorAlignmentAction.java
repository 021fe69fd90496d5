package com.talrero.process.editor.actions;

import com.talrero.process.editor.figures.PoolEditPart;

import java.util.List;

import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Alignment that is disabled whenever a pool is among the selected objects. GEF's
 * AlignmentAction cannot be subclassed, so it does the aligning and this action wraps it under
 * the same id.
 */
public class ProcessEditorAlignmentAction extends SelectionAction {

	private AlignmentAction alignmentAction;

	public ProcessEditorAlignmentAction(IWorkbenchPart part, int align) {
		super(part);
		alignmentAction = new AlignmentAction(part, align);
		// The same id makes this action take the place of GEF's alignment action wherever that id
		// is looked up.
		setId(alignmentAction.getId());
		setText(alignmentAction.getText());
		setToolTipText(alignmentAction.getToolTipText());
		setImageDescriptor(alignmentAction.getImageDescriptor());
		setDisabledImageDescriptor(alignmentAction.getDisabledImageDescriptor());
	}

	@Override
	protected boolean calculateEnabled() {
		List editParts = getSelectedObjects();
		for (int i = 0; i < editParts.size(); i++) {
			if (editParts.get(i) instanceof PoolEditPart) {
				// One pool in the selection disables the action, whatever else is selected.
				return false;
			}
		}
		// The wrapped action reads the same selection and decides as GEF does.
		alignmentAction.update();
		return alignmentAction.isEnabled();
	}

	@Override
	public void run() {
		// The wrapped action aligns the selection it read during the last update.
		alignmentAction.run();
	}

	@Override
	public void dispose() {
		// The wrapped action is owned by this action and is disposed with it.
		alignmentAction.dispose();
		super.dispose();
	}
}
