package com.talrero.process.model;

/**
 * Event interface for step.
 */
public interface ITimerEventStep extends IStep,
		                                 IOrnamented,
		                                 ITransitionSource, 
		                                 ITransitionTarget,
		                                 IMessageFlowSource,
		                                 IMessageFlowTarget,
		                                 IGeneratedWrapper, 
		                                 IAnnotationFlowSource, 
		                                 IAnnotationFlowTarget,
		                                 IEvent {
	
	/**
	 * Use this flag to indicate if timer event is interrupting in order to 
	 * be used in event subprocesses, and also can be used in regular cases 
	 * to indicate if one of events should be raised.  
	 * 
	 * @param value
	 */
	void setInterrupting(boolean value);
	/**
	 * Whether this timer interrupts the enclosing event subprocess.
	 */
	boolean isInterrupting();
}
