/*
 * An event step with transition, message-flow and annotation-flow roles that adds two flags:
 * whether it starts a pipeline and whether it interrupts.
 */
package com.talrero.process.model;

public interface IErrorEventStep
extends IStep, ITransitionSource, ITransitionTarget, IOrnamented,
IGeneratedWrapper, IMessageFlowSource, IAnnotationFlowSource,
IAnnotationFlowTarget, IEvent
{

	void setIsStartingPipeline(boolean isStartingPipeline);

	boolean getIsStartingPipeline();

	void setInterrupting(boolean isInterrupting);

	boolean isInterrupting();
}
