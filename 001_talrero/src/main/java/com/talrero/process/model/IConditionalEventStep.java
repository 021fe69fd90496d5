/*
 * Groups the step, event, input, transition, message-flow and annotation-flow roles into one type
 * with no members of its own.
 */
package com.talrero.process.model;

public interface IConditionalEventStep extends IStep, IOrnamented,
IInputProvider, ITransitionSource, ITransitionTarget,
IMessageFlowSource, IGeneratedWrapper, IAnnotationFlowSource,
IAnnotationFlowTarget, IEvent
{}
