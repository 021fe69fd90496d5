package com.talrero.process.editor.actions;

import com.talrero.process.editor.commands.PoolOrientationChangeCommand;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.model.IPoolStep;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Combo;

/**
 * An action that changes the orientation of a pool.
 */
public class PoolOrientationChangeAction extends Action {

	IPoolStep poolStep;
	PoolEditPart part;
	Combo orientation;
	
	public PoolOrientationChangeAction(PoolEditPart part,IPoolStep poolStep,Combo orientation)
	{
		// Label comes from the message bundle; the combo is passed to the command, which reads the
		// chosen orientation.
		super(Messages.getString("PoolOrientationChangeAction.0")); //$NON-NLS-1$
		this.poolStep = poolStep;
		this.part = part;
		this.orientation = orientation;
	}
	
	/**
	 * Executes the orientation change command on the viewer's command stack.
	 */
	@Override
	public void run() 
	{
		PoolOrientationChangeCommand command = new PoolOrientationChangeCommand(poolStep, orientation);
		// Runs through the command stack so the change can be undone.
		part.getViewer().getEditDomain().getCommandStack().execute(command);
	}
	
}
