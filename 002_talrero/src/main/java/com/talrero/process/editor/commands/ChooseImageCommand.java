/*
 * Lets the user pick an icon for a step through IconChooserDialog and keeps the step's ornament
 * key and custom image bytes from before and after, so undo and redo can swap between them.
 * canExecute saves the original values and then opens the dialog, returning false only when it was
 * cancelled. execute writes nothing to the step; it only reads the step's values after the dialog
 * and stores them for redo.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.actions.IconChooserDialog;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IOrnamented;
import com.talrero.process.model.IStep;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * ChooseImageCommand allows the user to choose a new image on an
 * IOrnamented step
 * 
 */
public class ChooseImageCommand extends Command {
	
	private AbstractStepPart step;
	private IStep stepModel;
	private ProcessEditor processEditor;
	
	private byte[] undoCustomImage;
	private String undoImageKey;
	private byte[] redoCustomImage;
	private String redoImageKey;
	
	public ChooseImageCommand(AbstractStepPart step, ProcessEditor editor) {
		super(Messages.getString("ChooseImageCommand.label")); //$NON-NLS-1$
		this.step = step;
		this.stepModel = step.getStepModel();
		this.processEditor = editor;
	}
	
	@Override
	public void execute() {
		
		if( stepModel instanceof IOrnamented ) {
			redoImageKey = ((IOrnamented)stepModel).getOrnamentKey();
			redoCustomImage = ((IOrnamented)stepModel).getCustomOrnamentBytes();
		}
	}
	

	@Override
	public void redo() {
        
		// An empty key counts as none; if neither a key nor custom bytes were stored, the key is
		// set to null while the custom bytes stay as they are.
		boolean hasOrnament = false;
		
        if (redoImageKey != null && !redoImageKey.equals("")) { //$NON-NLS-1$
        	((IOrnamented)stepModel).setOrnamentKey(redoImageKey);
        	hasOrnament = true;
        }
		if (redoCustomImage != null) {
			((IOrnamented)stepModel).setCustomOrnamentBytes(redoCustomImage);
			hasOrnament = true;
		}
		
		if( ! hasOrnament ) {
			((IOrnamented)stepModel).setOrnamentKey(null);
		}
	}

	@Override
	public void undo() {
        
		boolean hasOrnament = false;
		
        if (undoImageKey != null && !undoImageKey.equals("")) { //$NON-NLS-1$
        	((IOrnamented)stepModel).setOrnamentKey(undoImageKey);
			hasOrnament = true;
        }
		
		if (undoCustomImage != null) {
			((IOrnamented)stepModel).setCustomOrnamentBytes(undoCustomImage);
			hasOrnament = true;
		}
		
		if( ! hasOrnament ) {
			((IOrnamented)stepModel).setOrnamentKey(null);
		}
	}
	
	@Override
	public boolean canExecute() {
	    // Save original values
		if( stepModel instanceof IOrnamented ) {
			undoImageKey = ((IOrnamented)stepModel).getOrnamentKey();
			undoCustomImage = ((IOrnamented)stepModel).getCustomOrnamentBytes();
		}
		
		// The original values must be read before this dialog opens, which is why they are saved
		// here and not in execute; each call to canExecute opens the dialog again and overwrites
		// them.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IconChooserDialog iconsChooserDialog = new IconChooserDialog(shell, this.step, processEditor);
		int results = iconsChooserDialog.open();

		// if not cancelled, then can execute (apply the icon to the step or remove the icon)
		if (results != IDialogConstants.CANCEL_ID) {
	        return true;
		}
		
		return false;
	}
	

}
