/*
 * Accepts container parts only while advanced properties are to be shown. Visibility depends on
 * that setting, not on anything in the container's model.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for container parts in Development Perspective
 * 
 *
 */
public class ContainerPartDevPerspectiveFilter implements IFilter {
	public boolean select(Object toTest) {
		if(toTest instanceof ContainerPart) {
			return ProcessEditorUtils.shouldShowAdvancedProperties();
	    }
		
		return false;
	}
}
