/*
 * Shows a terminate step in the properties view with only the properties
 * AbstractStepPropertySource provides.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.model.IStep;

public class TerminateStepPropertySource extends AbstractStepPropertySource {

	public TerminateStepPropertySource(IStep stepModel) {
		super(stepModel);
	}

}
