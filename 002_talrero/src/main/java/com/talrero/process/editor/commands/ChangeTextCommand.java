/*
 * Sets new text on either an annotation or an annotation node as an undoable GEF command; the
 * constructor used fixes which target applies, and execute saves the prior text that undo writes
 * back.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;

import org.eclipse.gef.commands.Command;

/**
 * ChangeTextCommand allows the user to change the text on an
 * IAnnotation or IAnnotationNode
 * 
 */
public class ChangeTextCommand extends Command {
	private IAnnotation note;
	private IAnnotationNode noteNode;
	/**
	 * Holds ANNOTATION or ANNOTATION_NODE; every method branches on it, and only the fields for
	 * that kind are ever set.
	 */
	private int type;
	private final static int ANNOTATION=0;
	private final static int ANNOTATION_NODE=1;
	
	private String  newText;
	private String oldText;
	private String newNodeText;
	private String oldNodeText;
	
	public ChangeTextCommand(IAnnotation note, String text)	{
		super(Messages.getString("ChangeTextCommand.0")); //$NON-NLS-1$
		this.note = note;
		this.newText = text;
		this.type = ANNOTATION;
	}

	public ChangeTextCommand(IAnnotationNode noteNode, String text)	{
		super(Messages.getString("ChangeTextCommand.0")); //$NON-NLS-1$
		this.noteNode = noteNode;
		this.newNodeText = text;
		this.type = ANNOTATION_NODE;
	}

	@Override
	public boolean canExecute() {
		// Execution is refused when the chosen target or its new text is null; an empty string is
		// still accepted.
		if (this.type == ANNOTATION) {
			if (note == null || newText == null)
				return false;
		}
		else {
			if (noteNode == null || newNodeText == null)
				return false;
		}
		
		return true;
	}
	
	@Override
	public void execute() {
		if (this.type == ANNOTATION) {
			oldText = note.getText();
			note.setText(newText);
		}
		else {
			oldNodeText = noteNode.getText();
			noteNode.setText(newNodeText);
		}
	}

	@Override
	public void undo() {
		if (this.type == ANNOTATION) {
			note.setText(oldText);	
		}
		else {
			noteNode.setText(oldNodeText);
		}
	}


}
