/*
 * Renames a diagram element in place. getText builds a menu label that names the element, and run
 * opens a text cell editor over the element's label through a direct-edit manager. Step parts get
 * a step-label locator. Every other part is treated as a graphical part and gets a pool-label
 * locator.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.PoolLabelCellEditorLocator;
import com.talrero.process.editor.StepLabelCellEditorLocator;
import com.talrero.process.editor.StepLabelDirectEditManager;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.ISwimlane;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TextCellEditor;

public class RenameStepAction extends Action
{
	/**
	 * Holds any edit part; getText and run both branch on its runtime type.
	 */
	private EditPart stepPart;
	private DirectEditManager directEditMgr;
	
	public RenameStepAction(AbstractStepPart stepPart)
	{
		this.stepPart = stepPart;
	}
	
	public RenameStepAction (EditPart stepPart)
	{
		this.stepPart = stepPart;
	}
	
	public ImageDescriptor getImageDescriptor()
	{
		return super.getImageDescriptor();
	}
	
	/**
	 * The type checks run in order, so a part that matches several types takes its name from the
	 * first matching branch; a null part or an unmatched type gives an empty label.
	 */
	public String getText()
	{
		if(stepPart!=null)
		{
			if(stepPart instanceof AbstractStepPart)
			{
				return Messages.getString("RenameStepAction.label", new Object[] {((AbstractStepPart)stepPart).getStepModel().getName()}); //$NON-NLS-1$
			}
			else if (stepPart instanceof ContainerStepPart)
			{
				return Messages.getString("RenameStepAction.label", new Object[] {((IContainerStep)stepPart.getModel()).getName()}); //$NON-NLS-1$
			}
			else if(stepPart instanceof PoolEditPart)
			{				
				// For a pool part the name comes from the pool model held inside the part's pool
				// wrapper.
				return Messages.getString("RenameStepAction.label", new Object[] {((PoolEditPart)stepPart).getPool().getPool().getName()}); //$NON-NLS-1$
			}
			else if (stepPart instanceof SwimlanePart)
			{
				return Messages.getString("RenameStepAction.label", new Object[] {((ISwimlane)stepPart.getModel()).getName()}); //$NON-NLS-1$
			}
			else
			{
				return ""; //$NON-NLS-1$
			}
		}
		else
		{
			return ""; //$NON-NLS-1$
		}
	}
	
	
	
	public void run()
	{
		super.run();
		 
		// Only AbstractStepPart gets the step locator; any other part is cast to
		// GraphicalEditPart, so it must be one.
		if(stepPart instanceof AbstractStepPart)
			directEditMgr=new StepLabelDirectEditManager((AbstractStepPart)stepPart,
					TextCellEditor.class, new StepLabelCellEditorLocator((AbstractStepPart)stepPart));
		else
			directEditMgr=new StepLabelDirectEditManager((GraphicalEditPart)stepPart,
					TextCellEditor.class,
					new PoolLabelCellEditorLocator((GraphicalEditPart)stepPart),
					4);
            // A new manager is built and stored on every run, and show() puts the text editor on
            // screen.
            directEditMgr.show();
	}
	
	
}
