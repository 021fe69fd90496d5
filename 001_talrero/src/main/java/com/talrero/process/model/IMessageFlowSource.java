package com.talrero.process.model;

import java.util.List;

/**
 * Represents interface for all kind of steps which could be source of message flow.
 * 
 * Note: all IMessageFlowSource items (IPublishSteps) must be within a pool.  There must be an ISwimlane relationship.
 */
public interface IMessageFlowSource extends IStep, IUidAble {

    /**
     * Sources must sit inside a pool, so a flow added here always starts from a step that has a
     * parent pool.
     */
    public void addOutgoingMessageFlow(IMessageFlow messageFlow);

    /**
     * Returns whether the flow was present, so callers can tell a removal from a no-op.
     */
    public boolean removeOutgoingMessageFlow(IMessageFlow messageFlow);
    
    public List<IMessageFlow> listOutgoingMessageFlows();
    
    /**
     * Redeclared to narrow the return type to IPool, the source's owning pool.
     */
    @Override
    public IPool getParentPool(); // convenience method
  
}
