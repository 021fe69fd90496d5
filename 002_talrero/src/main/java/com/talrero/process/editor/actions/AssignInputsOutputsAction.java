package com.talrero.process.editor.actions;

import com.talrero.process.editor.properties.ui.editors.InputsOutputsDialog;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Assign variables as inputs and outputs to invoke service steps.
 * 
 */
public class AssignInputsOutputsAction extends Action {

    private InputsOutputsDialog theDialog;

    private IBpdFactory bpdFactory;

    private EditPart editPart;

    /**
     * Creates the action.
     * @param editPart
     * @param bpdFactory
     */
    public AssignInputsOutputsAction(EditPart editPart, IBpdFactory bpdFactory) {
        super(Messages.getString("AssignInputsOutputsAction.0")); //$NON-NLS-1$
        this.editPart = editPart;
        this.bpdFactory = bpdFactory;
    }
    
    /** {@inheritDoc}*/
    public void run() {
	    // A new top-level Shell is created on each run and is never disposed here.
	    Shell shell = new Shell();
	    theDialog = new InputsOutputsDialog(shell, editPart, bpdFactory);
	    theDialog.open();    		
    }
}
