/*
 * GEF command that changes a step's label height while always pairing it with the step's current
 * width; undo puts back the label height saved by execute.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.process.model.IStep;

import org.eclipse.gef.commands.Command;

public class StepLabelResizeCommand extends Command {
	
	IStep stepModel;
	
	Dimension oldSize;
	Dimension size;
	
	public StepLabelResizeCommand(IStep stepModel) {
		this.stepModel=stepModel;
	}
	
	public void setSize(Dimension size) {
		this.size = size;
	}

	public void execute() {
		oldSize = new Dimension(stepModel.getLabelSize().width, stepModel.getLabelSize().height);
		// Without a size set through setSize, execute only records the old size.
		if(size!=null) {
			stepModel.setLabelSize(new Dimension(stepModel.getSize().width, size.height));
		}
	}
	
	public void undo() {
		if(oldSize!=null) {
			stepModel.setLabelSize(new Dimension(stepModel.getSize().width, oldSize.height));
		}
	}
}
