package com.talrero.process.editor.outlineview;

import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides external pools, and pool steps whose pool is external, from the outline.
 */
public class ExternalPoolFilter extends ViewerFilter 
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
        boolean isPassed = true;        
        // Elements without a parent, or null elements, are always filtered out.
        if(parentElement != null && element != null)
        {
	        if ((element instanceof IPool)) 
	        {
	        	IPool pool = (IPool)element;
	        	if(pool.isExternal())
	        		isPassed = false;
	        }
	        else if ((element instanceof IPoolStep)) 
	        {
	        	IPoolStep poolStep = (IPoolStep)element;
	        	// Assumes every pool step has a pool; a null pool would throw here.
	        	IPool pool = poolStep.getPool();
	        	if(pool.isExternal())
	        		isPassed = false;
	        }
        }
        else
        {
        	isPassed = false;
        }
        return isPassed;
    }
}
