/*
 * Accepts a step part whose model is a transition target that merges flows, provided advanced
 * properties are shown. A target merges flows when it has more than one inbound transition, or
 * when it is an intermediate catch receive step with at least one. When a target is accepted,
 * select also makes sure it has a join. If none is present, one is created through the parent
 * container's factory and attached before returning true.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionTarget;

import java.util.List;

import org.eclipse.jface.viewers.IFilter;

public class JoinsPropertyFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (ProcessEditorUtils.shouldShowAdvancedProperties()) {
			if (toTest instanceof AbstractStepPart) {
				IStep stepModel = ((AbstractStepPart)toTest).getStepModel();
				if (stepModel instanceof ITransitionTarget) {
					ITransitionTarget transitionTarget = (ITransitionTarget) stepModel;
					List<ITransition> inTransitions = transitionTarget
							.getInboundTransitions();
					// Example: a step with two inbound transitions passes the first test. An
					// intermediate catch receive step with one passes the second. A plain step
					// with one passes neither, and a null list fails both.
					if ((inTransitions != null && inTransitions.size() > 1) ||
							(inTransitions != null && stepModel instanceof IReceiveStep && ((IReceiveStep)stepModel).getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH) && inTransitions.size() >= 1)) {
						IJoin join = transitionTarget.getJoin();
						// This is a side effect of a filter call: a missing join is built by the
						// container's factory and stored on the target with setJoin.
						if (join == null) {
							join = transitionTarget.getParentContainer().getBpdFactory().newJoin();
							transitionTarget.setJoin(join);
						}
						return true;
					}
						
				}
			}
		}
		
		return false;
	}

}
