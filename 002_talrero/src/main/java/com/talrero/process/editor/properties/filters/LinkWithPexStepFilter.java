package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter which permits to determine if the section Link Process Instance with PEX step should be displayed
 *
 */
public class LinkWithPexStepFilter implements IFilter {


	@Override
	public boolean select(Object toTest) {
		
   
		// Any container or step part qualifies, with no check on its model.
		if (toTest instanceof ContainerPart)
			return true;
		
		if(toTest instanceof AbstractStepPart)
			return true;
		
		return false;
		
	}
	

}
