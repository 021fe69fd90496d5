/*
 * Accepts any step part or any step label part regardless of model or settings. Every other
 * object, including null, is rejected.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.StepLabelEditPart;

import org.eclipse.jface.viewers.IFilter;

public class NamePropertySectionFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        if(toTest instanceof AbstractStepPart || toTest instanceof StepLabelEditPart) {
        	return true;
        }
        return false;
        
    }

}
