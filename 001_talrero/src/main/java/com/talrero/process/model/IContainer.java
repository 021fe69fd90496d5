/*
 * Describes a model element that holds steps, transitions, annotations, annotation nodes,
 * annotation flows and variables, and knows its parent container, pool and diagram. Each kind has
 * add, remove and list methods, and a master map keyed by IUid is offered for several kinds.
 * CHILDREN, INPUTS and OUTPUTS are String property names.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.IParent;

import java.util.List;
import java.util.Map;

public interface IContainer
extends IParent
{

	public static final String CHILDREN = "Children"; //$NON-NLS-1$

	public static final String INPUTS = "inputs"; //$NON-NLS-1$

	public static final String OUTPUTS = "outputs"; //$NON-NLS-1$

	IContainer getParentContainer();

	/**
	 * Replaces the container returned by getParentContainer; IDataItem declares an adoptParent of
	 * the same shape.
	 */
	void adoptParent(IContainer newParent);

	IUidGenerator getUidGenerator();

	/**
	 * These maps are keyed by IUid, so lookups need the element's IUid rather than a name or
	 * String id.
	 */
	Map<IUid, ITransition> getMasterTransitionsMap();

	Map<IUid, IAnnotationFlow> getMasterAnnotationFlowsMap();

	Map<IUid, IAnnotationNode> getMasterAnnotationNodesMap();

	Map<IUid, IAnnotation> getMasterAnnotationsMap();

	Map<IUid, IStep> getMasterStepsMap();

	Map<IUid, IDataItem> getMasterVariablesMap();

	public void addTransition(ITransition wmTransition);
	
	/**
	 * Transitions, annotation flows and variables report removal with a boolean, while annotations
	 * and annotation nodes are removed without a result.
	 */
	public boolean removeTransition(ITransition wmTransition);

	public List<ITransition> listTransitions();

	public void addAnnotationFlow(IAnnotationFlow wmAnnotaionFlow);

	public boolean removeAnnotationFlow(IAnnotationFlow wmAnnotaionFlow);

	public List<IAnnotationFlow> listAnnotationFlows();

	public void addVariable(IDataItem wmVariable);

	public boolean removeVariable(IDataItem wmVariable);

	public IDataItem getVariable(IUid uid);

	public IBpdFactory getBpdFactory();

	IPool getParentPool();

	public IBusinessProcessDiagram getBusinessProcessDiagram();

	public void addAnnotation(IAnnotation annotation);

	public void removeAnnotation(IAnnotation annotation);

	public void addAnnotationNode(IAnnotationNode annotationNode);

	public void removeAnnotationNode(IAnnotationNode annotationNode);

	public List<IAnnotationNode> listAnnotationNodes();

	public List<IAnnotation> listAnnotations();

	/**
	 * Four accessors return List<IStep>: getContainerList, getPoolList, getStepList and listSteps.
	 */
	public List<IStep> getContainerList();

	public List<IStep> getPoolList();

	public Map<IUid, List<IInputOutput>> getInputOutputMap();

	public List<IStep> getStepList();
	public List<IStep> listSteps();

}
