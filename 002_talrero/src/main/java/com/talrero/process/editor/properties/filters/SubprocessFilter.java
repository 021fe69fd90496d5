package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
// Returns true/false to show advanced or non advanced properties sections
//**************************************************************************
//**************************************************************************
//This is the IFilter for sections that in the dev perspective appear as
//"Advanced" sections in the Properties view. This filter defers to
//utils in order to determine which perspective the palette is in.
//
//**************************************************************************
public class SubprocessFilter implements IFilter {
	
	/**
	 * Any ContainerStepPart is shown exactly when advanced properties are; isContainerStep only records
	 * whether the type matched.
	 */
	public boolean select(Object toTest) {
		
		boolean show = false;
		boolean isContainerStep = false;
		
		// Only the type test sets isContainerStep, so other selections never reach the perspective check.
		if (toTest instanceof ContainerStepPart) {
			isContainerStep = true;
		}
		
		if (isContainerStep) {
			show = ProcessEditorUtils.shouldShowAdvancedProperties();
		}
		
		return show;
		
	}

}
