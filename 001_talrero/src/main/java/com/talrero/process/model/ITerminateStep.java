/*
 * Describes a terminating event step that receives transitions and holds a termination status and
 * an escalate-failure flag.
 */
package com.talrero.process.model;

public interface ITerminateStep extends IStep, IOrnamented,
		ITransitionTarget, IAnnotationFlowTarget, IEvent {
	TerminateStatus getTerminateStatus();

	void setTerminateStatus(TerminateStatus status);

	boolean isEscalateFailure();

	void setEscalateFailure(boolean failure);
}
