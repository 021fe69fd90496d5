/*
 * Accepts an error event step only when the step that ProcessEditorUtils.findBoundaryEventParent
 * returns for it is a container step of type LEGACY_WEBM_SUBPROCESS.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ErrorEventStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for Error event Type property
 * 
 *
 */
public class ErrorEventStepFilter implements IFilter {
	public boolean select(Object toTest) {
		boolean show = false;
		if(toTest instanceof ErrorEventStepEditPart) {
			IStep parent = ProcessEditorUtils.findBoundaryEventParent(
					((ErrorEventStepEditPart) toTest).getStepModel());

			// A parent of any other kind, or a null parent, leaves show false. The
			// advanced-properties setting plays no part here.
			if (parent instanceof IContainerStep && ((IContainerStep) parent).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
				show = true;
		}
      return show;
	}


}
