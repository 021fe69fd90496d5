package com.talrero.process.model;

/**
 * Defines a Message flow connection between two participants in different pools.
 * Where participants are Pools and/or steps from pools.
 */
public interface IMessageFlow extends IConnectionLine, IUidAble, IGuidAble {

    /**
     * Sets the source IStep of this IMessageFlow.
     */
    public void setSource(IMessageFlowSource source);

    /**
     * Sets the target IStep of this IMessageFlow.
     */
    public void setTarget(IMessageFlowTarget target);

    /**
     * Returns a source IStep of this IMessageFlow.
     * @return the IStep which is used as source of this IMessageFlow.
     */
    @Override
    public IMessageFlowSource getSource();

    /**
     * Returns a target IStep of this IMessageFlow.
     * @return the IStep which is used as target of this IMessageFlow.
     */
    @Override
    public IMessageFlowTarget getTarget();

    /**
     * Returns the IBusinessProcessDiagram containing this IMessageFlow.
     * @return the IBusinessProcessDiagram instance which contains this
     * IMessageFlow.
     */
	IBusinessProcessDiagram getBusinessProcessDiagram();

	
	/**
     * Initializes this message flow with its owning diagram.
     */
	void initialize(IBusinessProcessDiagram owningBPD);
}
