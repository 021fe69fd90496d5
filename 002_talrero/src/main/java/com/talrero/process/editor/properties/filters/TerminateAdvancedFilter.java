package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.TerminateStepEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.jface.viewers.IFilter;

/**
 * Only terminate steps pass, and then only when advanced properties are shown.
 */
public class TerminateAdvancedFilter 
	implements IFilter {
	   /**
     * This filter returns <code>true</code> if the toTest is a  
     * terminate figure and is in dev perspective
     */
	public boolean select(Object toTest) {
		if (toTest instanceof TerminateStepEditPart) {
			return ProcessEditorUtils.shouldShowAdvancedProperties();
		}
		return false;	
	}

}
