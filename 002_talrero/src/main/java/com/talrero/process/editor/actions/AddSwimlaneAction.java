/*
 * Menu action that inserts a swimlane into a pool, invoked from either the pool itself or one of
 * its swimlanes. It builds an AddSwimlaneCommand with an insertion index, points it at the pool
 * model and the pool edit part, and executes it on the viewer's command stack.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.AddSwimlaneCommand;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IPoolStep;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;

/**
 * AddSwimlaneAction
 */
public class AddSwimlaneAction extends Action {
    EditPart editPart;
    IBpdFactory factory;
    boolean above = false;

    public AddSwimlaneAction(EditPart editPart, IBpdFactory factory, boolean above, String text) {
        super(Messages.getString("AddSwimlaneAction.actionName")); //$NON-NLS-1$
        // The caller's text replaces the localized name passed to the superclass.
        setText(text);
        this.editPart = editPart;
        this.factory = factory;
        this.above = above;
    }

    public void run() {
        if (editPart instanceof PoolEditPart) {
            // From the pool itself, a fixed index of -2 is passed to the command, with no lookup
            // of existing lanes.
            AddSwimlaneCommand command = new AddSwimlaneCommand(factory, -2);
            command.setParent(((PoolEditPart) editPart).getPool().getPool());
            command.setPoolEditPart((PoolEditPart) editPart);
            editPart.getViewer().getEditDomain().getCommandStack().execute(command);
        }

        if (editPart instanceof SwimlanePart) {
            // The index is the selected lane's position in its pool's swimlane list; inserting
            // above lowers it by one, so lane 2 gives 1. The parent edit part is cast to
            // PoolEditPart and its model to IPoolStep, so a swimlane must sit directly under a
            // pool.
            int index = ((IPoolStep) editPart.getParent().getModel()).getPool().listSwimlanes().indexOf(editPart.getModel());
            if (above) {
                index -= 1;
            }
            AddSwimlaneCommand command = new AddSwimlaneCommand(factory, index);
            command.setParent(((PoolEditPart) editPart.getParent()).getPool().getPool());
            command.setPoolEditPart((PoolEditPart) editPart.getParent());
            editPart.getViewer().getEditDomain().getCommandStack().execute(command);
        }
    }
}
