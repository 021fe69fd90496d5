package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.TimerEventStepEditPart;

import org.eclipse.jface.viewers.IFilter;

//	**************************************************************************
//	This is the IFilter class for Timer Event section that is
//	displayed in the Properties view only when a Timer Event type is
//	being shown for an object. 
//
//	**************************************************************************
public class TimerEventStepFilter implements IFilter {

	/**
	* This filter returns <code>true</code> if the toTest is a "Timer Event".
	* 
	*/
	
	public boolean select(Object toTest) {

		// Any TimerEventStepEditPart passes, whatever its model or the perspective; every other
		// selection gives false.
		boolean show = false;

		// Method implements the check for events
		if (toTest instanceof TimerEventStepEditPart) {
			show = true;
		}
	
		return show;
	}

}
