/*
 * Models a process step that invokes a service by sending, and records how the reply comes back:
 * an optional receive step to reply to, a receive protocol and receive type, and JMS alias,
 * destination and destination type. The reply target is stored only as a uid and is looked up each
 * time in the parent pool's master step map. readXML and writeXML keep these settings as
 * attributes of the step element, on top of what the superclass reads and writes. In readXML the
 * reply uid is read before the protocol, because a present uid decides the protocol. Setters for
 * protocol, JMS settings and extended properties report changes through firePropertyChange.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;

import org.w3c.dom.Element;

public class InvokeSendStep extends InvokeStep implements IInvokeSendStep {
	
	/**
	 * Only the uid is kept, never the step object, so every getReplyToStep call resolves it again
	 * against the current pool map.
	 */
	IUid replyToStepUid;
	private IReceiveStep.JMSDestinationType jmsDestinationType;
	private String jmsDestination =null;
	private String jmsAliasConnection;
	/**
	 * Starts as SUBSCRIPTION; readXML overwrites it on every read, possibly with null.
	 */
	private IReceiveStep.ReceiveProtocol recProtocol = IReceiveStep.ReceiveProtocol.SUBSCRIPTION;
	private IReceiveStep.ReceiveType receiveType;
	
	/**
	 * Returns null when there is no uid, no parent container, no step under that uid, or the step
	 * is not an IReceiveStep that allows a synchronous reply; writeXML falls back to the raw uid
	 * in those cases.
	 */
	public IReceiveStep getReplyToStep() {
		IReceiveStep toReturn = null;
		if (replyToStepUid != null && getParentContainer() != null) {
			
			IStep replyToStep = 
					getParentContainer().getParentPool().getMasterStepsMap().get(replyToStepUid);
			
			if (replyToStep instanceof IReceiveStep && ((IReceiveStep) replyToStep).allowsSynchronousReply()) {
				toReturn = (IReceiveStep) replyToStep;
			}
		}
		return toReturn;
	}

	/**
	 * Builds a fresh instance and lets super.clone(this, newStep) fill the inherited state. This
	 * method then sets only the protocol, the reply uid and extended properties, so the JMS fields
	 * and receiveType keep the new instance's initial values.
	 */
	protected InvokeSendStep clone() throws CloneNotSupportedException {
		InvokeSendStep newStep = new InvokeSendStep();
		
		super.clone(this, newStep);
		//cloning of InvokeSendStep specific fields
		newStep.recProtocol = recProtocol;
		newStep.replyToStepUid = replyToStepUid;
		System.out.println("reply uid: "+replyToStepUid);
		//copying back the extended properties
		newStep.extendedProperties = CloneUtil.clone(this.extendedProperties);
		
		return newStep;
	}
	
	public String getExtendedProperty(String key) {
		return this.extendedProperties.get(key);
	}

	public Object getExtendedPropertyAsObject(String key) {
		return this.extendedProperties.get(key);
	}

	
	/**
	 * A null value is stored as "", so this setter never puts null into the map, yet the event
	 * still reports the caller's value: setExtendedProperty("k", null) stores "" and fires old
	 * value → null.
	 */
	public void setExtendedProperty(String key, String value) {
		String oldExtProperty = getExtendedProperty(key);
		if (value != null)
			extendedProperties.put(key,value); 
		else
			extendedProperties.put(key,"");
		
		firePropertyChange(key, oldExtProperty, value);

	}
	
	
	/**
	 * Keeps only the step's uid; passing null clears the reply target.
	 */
	public void setReplyToStep(IReceiveStep replyToStep) {
		if (replyToStep == null) {
			this.replyToStepUid = null;
		} else {
			replyToStepUid = replyToStep.getUid();
		}
	}
	
	public IUid getReplyToStepUid() {
		return replyToStepUid;
	}
	
	@Override
	public void readXML(Element element, IXMLSerializerInfo info) {
		super.readXML(element, info);
		
		// Read first because a non-null uid below forces SIMPLESERVICE whatever the
		// receiveProtocol attribute says.
		this.replyToStepUid = Uid.readXmlAttribute(element, "replyTo");
		
		//Reading the extended properties
		if((element.getAttribute("receiveType")!=null) && !element.getAttribute("receiveType").toString().equals("")){
			// Enum.valueOf needs the exact constant name and throws IllegalArgumentException for
			// any other non-empty text.
			setReceiveType(IReceiveStep.ReceiveType.valueOf(element.getAttribute("receiveType")));
		}
						
		// Protocol choice: a reply uid gives SIMPLESERVICE; "SUBSCRIPTION", "EDA" or empty gives
		// SUBSCRIPTION; "JMS" also reads the JMS settings; "SIMPLESERVICE" gives SIMPLESERVICE;
		// any other text gives null. For example, receiveProtocol="EDA" without replyTo reads back
		// as SUBSCRIPTION.
		if(getReplyToStepUid()!=null){
			this.setReceiveProtocol(IReceiveStep.ReceiveProtocol.SIMPLESERVICE);
		}else if(element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION.toString())||element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.EDA.toString())||element.getAttribute("receiveProtocol").equals(null)||element.getAttribute("receiveProtocol").equals("")){
			this.setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
		}
		else if(element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.JMS.toString())){
			setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
			
			// An empty or missing alias falls back to "PE_NONTRANSACTIONAL_ALIAS".
			if(element.getAttribute("jmsAliasConnection") !=null && !element.getAttribute("jmsAliasConnection").equals("")){
				this.setJMSAliasConnection(element.getAttribute("jmsAliasConnection"));				
			}else{				
				this.setJMSAliasConnection("PE_NONTRANSACTIONAL_ALIAS");
			}
			
			this.setJMSDestination(element.getAttribute("jmsDestination"));

			// Only the exact strings for Queue or Topic change the destination type; other text
			// leaves the previous value in place.
			if(element.getAttribute("jmsDestinationType").equals(IReceiveStep.JMSDestinationType.Queue.toString())){
				setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue);				
			}else if(element.getAttribute("jmsDestinationType").equals(IReceiveStep.JMSDestinationType.Topic.toString())){ 
				setJMSDestinationType(IReceiveStep.JMSDestinationType.Topic);
			}			
		}
		else if(element.getAttribute("receiveProtocol").equals(IReceiveStep.ReceiveProtocol.SIMPLESERVICE.toString())){
			setReceiveProtocol(IReceiveStep.ReceiveProtocol.SIMPLESERVICE);
		}else{
			this.setReceiveProtocol(null);
		}
	}
	
	@Override
	public void writeXML(Element element, IXMLSerializerInfo info) {
		super.writeXML(element, info);
		
		// Prefers the resolved step's uid, but still writes the stored uid when it cannot be
		// resolved, so the reply link survives a save without a parent container.
		if (getReplyToStep() != null) {
			XmlUtils.addAttribute(element, "replyTo", getReplyToStep().getUid());
		} else if(replyToStepUid != null) {
			XmlUtils.addAttribute(element, "replyTo", replyToStepUid);
		}
		// Written whether or not the protocol is null, unlike receiveType just below.
		XmlUtils.addAttribute(element, "receiveProtocol", getReceiveProtocol());
		if (getReceiveType() != null) {
			XmlUtils.addAttribute(element, "receiveType", getReceiveType().name());
		}
		//JMS and EDA protocols also carry the JMS alias, destination and destination type
		if(getReceiveProtocol()!=null && (getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS)|| getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))){
			XmlUtils.addAttribute(element, "jmsAliasConnection", getJMSAliasConnection());
			XmlUtils.addAttribute(element, "jmsDestination", getJMSDestination());
			XmlUtils.addAttribute(element, "jmsDestinationType", getJMSDestinationType());
		}
	}
	
	public void setReplyToStepUid(IUid replyToStepUid) {
		this.replyToStepUid = replyToStepUid;
	}

	/**
	 * Wraps the string in a new Uid without a null check.
	 */
	public void setReplyToStep(String replyToStepUid) {
		this.replyToStepUid = new Uid(replyToStepUid);
	}
	
	public IReceiveStep.ReceiveType getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(IReceiveStep.ReceiveType receiveType) {
		this.receiveType = receiveType;
	}
	
	public IReceiveStep.ReceiveProtocol getReceiveProtocol() {
		return recProtocol;
	}

	/**
	 * Each of these setters captures the old value first so that the change event carries both old
	 * and new values.
	 */
	public void setReceiveProtocol(IReceiveStep.ReceiveProtocol recProtocol) {
		IReceiveStep.ReceiveProtocol oldProtocol = getReceiveProtocol();
		this.recProtocol = recProtocol;
		firePropertyChange("receiveProtocol", oldProtocol, this.recProtocol);
	}
	
	public String getJMSAliasConnection(){
		return jmsAliasConnection;
	}
	
	public void setJMSAliasConnection(String aliasConnection){
		String oldAlliasConnection = this.jmsAliasConnection;
		this.jmsAliasConnection = aliasConnection;
		firePropertyChange("jmsAliasConnection", oldAlliasConnection, this.jmsAliasConnection);
	}
	
	public String getJMSDestination(){
		return jmsDestination;
	}
	
	public void setJMSDestination(String jmsDestination){
		String oldJMSDestination = this.jmsDestination;
		this.jmsDestination = jmsDestination;
		firePropertyChange("jmsDestination", oldJMSDestination, this.jmsDestination);
	}
	
	public IReceiveStep.JMSDestinationType getJMSDestinationType(){
		return this.jmsDestinationType;
	}
	
	public void setJMSDestinationType(IReceiveStep.JMSDestinationType jmsDestinationType){
		IReceiveStep.JMSDestinationType oldJMSDestinationType = this.jmsDestinationType;
		this.jmsDestinationType = jmsDestinationType;
		firePropertyChange("jmsDestinationType", oldJMSDestinationType, this.jmsDestinationType);
	}
}
