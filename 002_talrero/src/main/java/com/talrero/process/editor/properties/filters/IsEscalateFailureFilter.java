/*
 * Accepts terminate steps whose status is FAIL, only while advanced properties are to be shown.
 * Terminate steps with any other status are rejected.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.TerminateStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.TerminateStatus;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filters Fail step property
 * 
 *
 */
public class IsEscalateFailureFilter implements IFilter {
	public boolean select(Object toTest) {
		boolean show = false;
		if(toTest instanceof TerminateStepEditPart) { 
			// The status is checked before the setting is read, so a non-FAIL step leaves show
			// false. With the setting off, a FAIL step returns false at once.
			if (((ITerminateStep)((TerminateStepEditPart)toTest).getModel()).getTerminateStatus().equals(TerminateStatus.FAIL)) {
				if (ProcessEditorUtils.shouldShowAdvancedProperties()) {
					show = true;
				}
				else {
					return false;
				}
			}	
	   }	
		return show;
	}
}
