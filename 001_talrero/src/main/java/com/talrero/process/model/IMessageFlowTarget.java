package com.talrero.process.model;

import java.util.List;

/**
 * Represents interface for all kind of steps which could be target of message flow.
 * 
 * Note: all IMessageFlowTarget items (IServiceSteps, IUserSteps, INoneEventSteps) must be within a pool.
 */
public interface IMessageFlowTarget extends IStep, IUidAble {
	
    /**
     * Targets must be inside a pool; a flow added here connects steps in different pools.
     */
    public void addIncomingMessageFlow(IMessageFlow messageFlow);

    /**
     * Returns false when the flow was not attached to this target.
     */
    public boolean removeIncomingMessageFlow(IMessageFlow messageFlow);
    
    public List<IMessageFlow> listIncomingMessageFlows();
    
}
