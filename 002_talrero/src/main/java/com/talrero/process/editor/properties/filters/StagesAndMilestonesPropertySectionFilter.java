package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerPart;

import org.eclipse.jface.viewers.IFilter;

// IFilter class for Stages and Milestones section that is displayed in the
// Properties view for container parts.
public class StagesAndMilestonesPropertySectionFilter 
	implements IFilter {
	
    /**
     * This filter returns <code>true</code> if the toTest is an instance of ContainerPart. 
     */
	public boolean select(Object toTest) {
		
		// Any ContainerPart passes, whatever the perspective, since advanced properties are not
		// consulted.
		if (toTest instanceof ContainerPart) {
			return true;
		}
		
		return false;	
		
	}

}
