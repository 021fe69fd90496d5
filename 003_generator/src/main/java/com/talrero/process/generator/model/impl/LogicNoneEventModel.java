/*
 * Holds the settings of a none event: whether it is a start event, plus receive details typed by
 * IReceiveStep enums. These are the protocol, the receive type, and a JMS destination with its
 * destination type, together with a JMS alias connection. Each field is stored and returned
 * exactly as given, with no checks.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.model.IReceiveStep;

/**
 * User-implementation model describing a NoneEvent.
 */
public class LogicNoneEventModel extends LogicProcessStepModel implements ILogicNoneEventModel {
    
    /**
     * isStart begins true, so a model reports a start event unless setIsStart(false) is called;
     * the JMS and protocol fields begin null.
     */
    private boolean isStart = true;
    private IReceiveStep.JMSDestinationType jmsDestinationType;
    private String jmsDestination = null;
    private String jmsAliasConnection;
    private IReceiveStep.ReceiveProtocol recProtocol;
    private IReceiveStep.ReceiveType receiveType;
    
	@Override
	public boolean isStart(){
    	return this.isStart;
    }
	
	@Override
    public void setIsStart(boolean isStart){
    	this.isStart = isStart;
    }
    
	/**
	 * Destination, destination type and alias are set independently, so nothing here makes them
	 * agree with the chosen protocol or receive type.
	 */
	@Override
    public void setJmsDestination(String jmsDestination) {
        this.jmsDestination = jmsDestination;
    }

    @Override
    public String getJmsDestination() {
        return jmsDestination;
    }
    
    @Override
    public void setJmsAliasConnection(String jmsAliasConnection) {
        this.jmsAliasConnection = jmsAliasConnection;
    }

    @Override
    public String getJmsAliasConnection() {
        return jmsAliasConnection;
    }
    
    @Override
    public void setRecProtocol(IReceiveStep.ReceiveProtocol recProtocol) {
        this.recProtocol = recProtocol;
    }
    
    @Override
    public IReceiveStep.ReceiveProtocol getRecProtocol() {
        return recProtocol;
    }
    
    @Override
    public void setReceiveType(IReceiveStep.ReceiveType receiveType) {
        this.receiveType = receiveType;
    }
    
    @Override
    public IReceiveStep.ReceiveType getReceiveType() {
        return receiveType;
    }
    
    @Override
    public void setJmsDestinationType(IReceiveStep.JMSDestinationType jmsDestinationType) {
        this.jmsDestinationType = jmsDestinationType;
    }
    
    @Override
    public IReceiveStep.JMSDestinationType getJmsDestinationType() {
        return jmsDestinationType;
    }
  
}
