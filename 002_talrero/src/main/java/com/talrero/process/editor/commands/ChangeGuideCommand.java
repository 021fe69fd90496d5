package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.INode;

import org.eclipse.gef.commands.Command;

/**
 * Command to change Guide on the model layout.
 */
public class ChangeGuideCommand extends Command {

	/** old guide on the model */
	private DefaultGuide oldGuide;
	/** new guide on the model */
	private DefaultGuide newGuide;
	/** old alignment of the part against the guide */
	private int oldAlign;
	/** new alignment of the part against the guide */
	private int newAlign;
	/** boolean indicating whether the guide is horizontal */
	private boolean horizontal;
	/** the model to modify */
	private INode model;

	/**
	 * Instantiate a command that can modify the guide on the given model
	 * layout.
	 * 
	 * @param model			the model to modify
	 * @param horizontal   <b>true</b> if this is a horizontal guide
	 */
	public ChangeGuideCommand(INode model, boolean horizontal) {
		this.model = model;
		this.horizontal = horizontal;
	}

	/**
	 * Detach the model from the old guide and attach it to the new guide
	 * with the given alignment.
	 */
	protected void changeGuide(DefaultGuide oldGuide, DefaultGuide newGuide, int newAlignment) {
		// The model is not detached when the old and new guide are the same, so that attachPart
		// only updates the alignment.
		if (oldGuide != null && oldGuide != newGuide) {
			oldGuide.detachPart(model);
		}
		if (newGuide != null) {
			newGuide.attachPart(model, newAlignment);
		}
	}

	/**
	 * Execute this command. Saves the previous guide and alignment, then
	 * delegates to {@link #redo()}.
	 * 
	 * @see Command#execute()
	 */
	public void execute() {
		// The current guide and alignment are saved for undo. If there is no current guide,
		// oldAlign keeps its last value, which is 0 the first time.
		oldGuide = (horizontal) ? model.getHorizontalGuide()
				: model.getVerticalGuide();
		if (oldGuide != null) {
			oldAlign = oldGuide.getAlignment(model);
		}
		redo();
	}

	/**
	 * Modify the layout guides.
	 * 
	 * @see Command#redo()
	 */
	public void redo() {
		changeGuide(oldGuide, newGuide, newAlign);
	}

	/**
	 * Set the new guide to attach the model to.
	 * 
	 * @param newGuide  the guide to attach to
	 * @param newAlign  the alignment against the guide
	 */
	public void setNewGuide(DefaultGuide newGuide, int newAlign) {
		this.newGuide = newGuide;
		this.newAlign = newAlign;
	}

	/**
	 * Restore the previous guide and alignment.
	 * 
	 * @see Command#undo()
	 */
	public void undo() {
		// Swapping the arguments detaches from the new guide and reattaches to the old guide with
		// the saved alignment. If the old guide is null, the model is only detached.
		changeGuide(newGuide, oldGuide, oldAlign);
	}

}
