/*
 * GEF command that reconfigures the target receive step with the source receive step's name and
 * output message type; both steps must be set through their setters before execute runs.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IReceiveStep;

import org.eclipse.gef.commands.Command;

public class SetStartStepCommand extends Command {
	
	private IReceiveStep sourceStep;
	private IReceiveStep targetStep;
	
	public IReceiveStep getSourceStep() {
		return sourceStep;
	}
	public void setSourceStep(IReceiveStep sourceStep) {
		this.sourceStep = sourceStep;
	}
	public IReceiveStep getTargetStep() {
		return targetStep;
	}
	public void setTargetStep(IReceiveStep targetStep) {
		this.targetStep = targetStep;
	}

	public void execute() {		
		targetStep.reconfigure(sourceStep.getName(),sourceStep.getOutputMessageType());
	}	
}
