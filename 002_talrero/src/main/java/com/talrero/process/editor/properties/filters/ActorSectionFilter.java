package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IPool;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for invoke steps outside the canvas pool
 * 
 *
 */
public class ActorSectionFilter implements IFilter {

	/**
	 * Selects invoke steps whose pool is not the canvas pool
	 */
	public boolean select(Object toTest) {

		// Anything other than an invoke step part is rejected.
		if (toTest instanceof InvokeStepPart) {
			IPool canvasPool = ((InvokeStepPart) toTest).getStepModel()
					.getParentContainer().getBusinessProcessDiagram()
					.getCanvasPool();
			IPool pool = ((InvokeStepPart) toTest).getStepModel()
					.getParentPool();

			// Both pools come from the same step model; a step in the canvas pool has no actor
			// section, any other pool does. canvasPool must be non-null here.
			if (canvasPool.equals(pool))
				return false;
			else
				return true;
		}

		return false;
	}

}
