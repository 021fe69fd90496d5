package com.talrero.process.model;

/**
 * Represents a zero-duration business event in a workflow diagram.
 */
public interface INoneEventStep
extends IStep,
IOrnamented,
ITransitionSource,
ITransitionTarget,
IMessageFlowSource,
IGeneratedWrapper,
IAnnotationFlowSource,
IAnnotationFlowTarget,
IEvent,
IEventProtocol,
ICorrelationProvider,
ICustomIdProvider {

    /**
     * True when this event starts the process rather than sitting mid-flow.
     */
    public boolean isStartStep();

    public void preconfigure();


}
