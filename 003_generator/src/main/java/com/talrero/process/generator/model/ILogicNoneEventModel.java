/*
 * Step model for a none event. It records whether the event starts the process and how it
 * receives: protocol and receive type and, for JMS, the destination, its type and the connection
 * alias. All receive settings reuse the enum types of IReceiveStep.
 */
package com.talrero.process.generator.model;

import com.talrero.process.model.IReceiveStep;

public interface ILogicNoneEventModel extends ILogicProcessStepModel {
    public void setIsStart(boolean isStart);
    
    public boolean isStart();
    
    public void setJmsDestination(String jmsDestination);
    
    public String getJmsDestination();
    
    public void setJmsAliasConnection(String aliasName);
    
    public String getJmsAliasConnection();
    
    public void setRecProtocol(IReceiveStep.ReceiveProtocol protocol);
    
    public IReceiveStep.ReceiveProtocol getRecProtocol();
    
    public void setReceiveType(IReceiveStep.ReceiveType type);
    
    public IReceiveStep.ReceiveType getReceiveType();
    
    public void setJmsDestinationType(IReceiveStep.JMSDestinationType destType);
    
    public IReceiveStep.JMSDestinationType getJmsDestinationType();
}
