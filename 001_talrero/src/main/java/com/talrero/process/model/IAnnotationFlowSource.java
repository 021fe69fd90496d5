package com.talrero.process.model;

import java.util.List;

/**
 * Step that can start annotation flows. Callers add and remove flows through this interface rather
 * than editing the returned list.
 */
public interface IAnnotationFlowSource extends IStep, IUidAble {
	void addOutgoingAnnotationFlow(IAnnotationFlow annotationFlow);

	/**
	 * Remove the outgoing annotation flow from the list. Returns true if the
	 * input was removed successfully
	 * 
	 * @param annotationFlow
	 *            the annotation flow to be removed
	 * @return true if success
	 */
	boolean removeOutgoingAnnotationFlow(IAnnotationFlow annotationFlow);

	/**
	 * Returns a list of the outgoing annotation flows for this IAnnotationFlowSource
	 * 
	 * @return the list of outgoing annotation flows for this
	 *         IAnnotationFlowSource
	 */
	List<IAnnotationFlow> listOutgoingAnnotationFlows();

	/**
	 * Returns the parent pool.
	 * 
	 * @return the parent pool
	 */
	IPool getParentPool();
}
