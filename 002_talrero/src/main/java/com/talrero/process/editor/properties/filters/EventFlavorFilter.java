/*
 * Accepts every event step part, whatever its event type or flavor, and nothing else.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.EventStepEditPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter the Event Flavor property
 * 
 *
 */
public class EventFlavorFilter implements IFilter {
	public boolean select(Object toTest) {
       if(toTest instanceof EventStepEditPart)
			return true;
      return false;
	}
}
