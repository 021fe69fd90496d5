package com.talrero.process.editor.outlineview;

import com.talrero.process.model.ISwimlane;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides swimlanes in the outline; note swimlanes are also what carry steps, so their steps are
 * hidden too.
 */
public class SwimlaneFilter extends ViewerFilter 
{
    /**
     * Checks whether an element passes the filtering.
     *
     * @param viewer The Viewer where the filtered content lives
     * @param parentElement The element used to capture the filter state
     * @param element The element to test if it should be filtered
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) 
    {
    	if (element instanceof ISwimlane) 
		{
    		return false;
    	}
    	return true;
    }
}
