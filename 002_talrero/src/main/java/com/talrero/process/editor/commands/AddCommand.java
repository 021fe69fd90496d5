/*
 * Adds a node to a container as an undoable command. Annotations and annotation nodes go to their
 * own lists, and any other node is appended or inserted at a set index. setParent and setChild
 * must be called before execute, and undo removes the node from the matching list.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IContainer;

import org.eclipse.gef.commands.Command;

public class AddCommand extends Command {

	private INode child;

	private IContainer parent;

	/**
	 * A value of -1 means append; setIndex with zero or more inserts the node at that position
	 * instead.
	 */
	private int index = -1;
	
	public AddCommand() {
		super(Messages.getString("AddCommand.0")); //$NON-NLS-1$
	}

	public void execute() {
		if(child instanceof IAnnotation) {
			parent.addAnnotation((IAnnotation)child);	   
		} else if (child instanceof IAnnotationNode) {
			parent.addAnnotationNode((IAnnotationNode)child);	   
		} else {
			if (index < 0) {
				parent.addChild(child);
			} else {
				parent.addChild(child, index);
			}		
		}
	}

	public IContainer getParent() {
		return parent;
	}

	public void redo() {
		execute();
	}

	public void setChild(INode step) {
		this.child = step;
	}

	public void setIndex(int i) {
		index = i;
	}
	
	public void setParent(IContainer newParent) {
		this.parent = newParent;
	}

	public void undo() {
		if(child instanceof IAnnotation) {
			parent.removeAnnotation((IAnnotation)child);     
		} else if (child instanceof IAnnotationNode) {
			parent.removeAnnotationNode((IAnnotationNode)child);
		} else {
			parent.removeChild(child);		
		}
	}	
}
