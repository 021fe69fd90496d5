/*
 * Accepts reply and publish steps only when advanced properties are to be shown. Nothing in the
 * step model is checked, so all reply and publish steps are treated alike.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.PublishStepEditPart;
import com.talrero.process.editor.figures.ReplyStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for reply and publish steps in Development Perspective
 * 
 *
 */
public class EndStepPartDevPerspectiveFilter implements IFilter {
	public boolean select(Object toTest) {
		if(toTest instanceof ReplyStepPart || toTest instanceof PublishStepEditPart) {
		  return ProcessEditorUtils.shouldShowAdvancedProperties();  
	    }		
		return false;
	}
}
