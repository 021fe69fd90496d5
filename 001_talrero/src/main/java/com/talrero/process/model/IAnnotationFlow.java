/*
 * Contract for a connection line from an IAnnotationFlowSource to an IAnnotationFlowTarget that
 * has a parent container. It adds initialize, which takes a model container, and a method that
 * derives a container from a given source and target.
 */
package com.talrero.process.model;

public interface IAnnotationFlow extends IConnectionLine, IUidAble, IGuidAble {

	public void setSource(IAnnotationFlowSource src);

	public void setTarget(IAnnotationFlowTarget trg);

	IAnnotationFlowSource getSource();

	IAnnotationFlowTarget getTarget();

	public void initialize(IContainer model);

	void setParentContainer(IContainer container);

	IContainer getParentContainer();
	
	IContainer calculateLeastCommonAncestor(IAnnotationFlowSource src, IAnnotationFlowTarget trg);
}
