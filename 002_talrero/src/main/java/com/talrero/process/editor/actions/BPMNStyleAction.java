package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.ContainerPart;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A toggle action to turn on/off display of the BPMN style
 *
 */
public class BPMNStyleAction extends ProcessEditorAction
{

	public void dispose()
	{
		/* nothing to dispose */
	}
	
	/*
	 * See super for details
	 */
	public void init(IWorkbenchWindow window)
	{
		super.init(window);
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	public void run(IAction action)
	{
		// The BPMN flag is written to the model first, and then the view's root part is told to
		// restyle.
		if (editor instanceof ProcessEditor)
		{
			ProcessEditor processEditor = (ProcessEditor)editor;
			
			processEditor.getBusinessProcessDiagram().setBPMNStyle(action.isChecked());
			
			// the diagram has changed
			((ContainerPart)processEditor.getViewer().getContents()).useBPMNStyle(null);
			
			// The tooltip names the mode the toggle would switch to.
			if (processEditor.getBusinessProcessDiagram().useBPMNStyle())
			{
				action.setToolTipText(Messages.getString("BPMNStyleAction.belowStep")); //$NON-NLS-1$
			}
			else
			{
				action.setToolTipText(Messages.getString("BPMNStyleAction.onStep")); //$NON-NLS-1$
			}			
		}
	}

	/**
	 * When a selection changes in the view both this and super perform additional duties
	 * to ensure that the action is properly kept up to date with the current selection.
	 * {@inheritDoc}
	 */
	 
	public void selectionChanged(IAction action, ISelection selection)
	{
		super.selectionChanged(action, selection);
		
		if (editor != null && editor instanceof ProcessEditor)
		{
			ProcessEditor processEditor = (ProcessEditor) editor;
			// The check state is re-synced from the model whenever the selection changes, because
			// the flag belongs to the diagram.
			action.setChecked(processEditor.getBusinessProcessDiagram().useBPMNStyle());
			
			if (processEditor.getBusinessProcessDiagram().useBPMNStyle())
			{
				action.setToolTipText(Messages.getString("BPMNStyleAction.belowStep")); //$NON-NLS-1$
			}
			else
			{
				action.setToolTipText(Messages.getString("BPMNStyleAction.onStep")); //$NON-NLS-1$
			}				
		}
	}
}
