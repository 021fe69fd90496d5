/*
 * Accepts invoke parts whose model is an IInvokeSendStep when advanced properties are shown. Every
 * other object returns false, including invoke parts with a different model.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeSendStep;

import org.eclipse.jface.viewers.IFilter;

public class ReplyStepPartDevPerspectiveFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof InvokeStepPart) {
			InvokeStepPart part = ((InvokeStepPart) toTest);
			if (part.getModel() instanceof IInvokeSendStep) {
				return ProcessEditorUtils.shouldShowAdvancedProperties();

			}
		}
		return false;
	}

}
