/*
 * Marks a signal event step that can start and end transitions, send message flows and carry
 * annotation flows, with no members of its own.
 */
package com.talrero.process.model;

public interface ISignalEventStep extends IStep,
		                                  IOrnamented, 
		                                  ITransitionSource,
		                                  ITransitionTarget,
		                                  IMessageFlowSource,
		                                  IGeneratedWrapper, 
		                                  IAnnotationFlowSource, 
		                                  IAnnotationFlowTarget,
		                                  IEvent
{
}
