package com.talrero.process.model;

import java.util.List;

/**
 * Step that can end annotation flows. It mirrors the source side, so each flow should be
 * registered at both ends.
 */
public interface IAnnotationFlowTarget extends IStep, IUidAble {

	void addIncomingAnnotationFlow(IAnnotationFlow annotationFlow);

	/**
	 * Remove the incoming annotation flow from the list. Returns true if the
	 * input was removed successfully
	 * 
	 * @param annotationFlow
	 * @return true if success
	 */
	boolean removeIncomingAnnotationFlow(IAnnotationFlow annotationFlow);

	/**
	 * Returns a list of the incoming annotation flows for this IAnnotationFlowTarget
	 * 
	 * @return the list of incoming annotation flows for this
	 *         IAnnotationFlowTarget
	 */
	List<IAnnotationFlow> listIncomingAnnotationFlows();
}
