/*
 * Combines the step, event, transition, message-flow, correlation and custom-id roles into one
 * step type that also carries an ICase.
 */
package com.talrero.process.model;

public interface ICaseEventStep extends IStep, IOrnamented,
ITransitionSource, ITransitionTarget, IMessageFlowSource,
IGeneratedWrapper, IAnnotationFlowSource, IAnnotationFlowTarget,
IEvent, IEventProtocol, ICorrelationProvider, ICustomIdProvider
{
	void setCaseType(ICase caseType);

	ICase getCaseType();
}
