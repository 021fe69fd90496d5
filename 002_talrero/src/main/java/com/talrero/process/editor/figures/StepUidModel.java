/*
 * Wraps a step for the uid label and gives its uid as a string, or null when no step is set.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IStep;

public class StepUidModel {

	private IStep step = null;
	
	public StepUidModel(IStep step) {
		setStep(step);
	}
	
	public void setStep(IStep step) {
		this.step = step;
	}
	
	public IStep getStep() {
		return this.step;
	}
	
	public String getUid() {
		if (step != null) {
			return step.getUid().toString();
		} else {
			return null;
		}
	}

}
