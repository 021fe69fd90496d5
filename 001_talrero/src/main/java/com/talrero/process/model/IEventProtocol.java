/*
 * Accessor pairs for how a step receives messages: the receive type and protocol from
 * IReceiveStep, plus a JMS connection alias, a destination name and a destination type.
 */
package com.talrero.process.model;

public interface IEventProtocol {

    IReceiveStep.ReceiveType getReceiveType();

    void setReceiveType(IReceiveStep.ReceiveType t);
    
    IReceiveStep.ReceiveProtocol getReceiveProtocol();

    void setReceiveProtocol(IReceiveStep.ReceiveProtocol t);
    
    String getJMSAliasConnection();

    void setJMSAliasConnection(String alias);
    
    String getJMSDestination();

    void setJMSDestination(String alias);
    
    IReceiveStep.JMSDestinationType getJMSDestinationType();

    void setJMSDestinationType(IReceiveStep.JMSDestinationType t);
    
}
