/*
 * Accepts invoke steps of type ISSERVICE or WEBSERVICE, only while advanced properties are to be
 * shown.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for IS Service section
 * 
 *
 */
public class ISServiceSectionFilter implements IFilter {

	public boolean select(Object toTest) {
		boolean show = false;

		if (toTest instanceof InvokeStepPart) {
			// The setting is tested before the model is read, so with it off an invoke step is
			// rejected without its type being examined.
			if (!ProcessEditorUtils.shouldShowAdvancedProperties())
				return false;

			IInvokeStep.InvokeType type = ((IInvokeStep) ((AbstractEditPart) toTest)
					.getModel()).getInvokeType();
			if (type == IInvokeStep.InvokeType.ISSERVICE
					|| type == IInvokeStep.InvokeType.WEBSERVICE)
				show = true;
		}
		return show;
	}
}
