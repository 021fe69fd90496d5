/*
 * Defines a process step that receives messages, with settings grouped by receive protocol
 * (service, subscription, JMS or event), plus e-form, filter and event-subprocess options.
 * ReceiveType turns its constants into localized labels and reads them back from those labels or
 * from integer indexes.
 */
package com.talrero.process.model;

import javax.xml.namespace.QName;

public interface IReceiveStep extends IStep, ITransitionSource,
		ITransitionTarget, IMessageFlowTarget, IMessageFlowSource,
		IGeneratedWrapper, IOrnamented, IAnnotationFlowSource, IAnnotationFlowTarget, IEvent
{
	public static enum ReceiveType {
		EMPTY,
		ADAPTERNOTIFICATION;
		public String toString() {
			// The Empty label is assigned first so it stays as the default for every constant the
			// switch below does not match.
			String type = Messages.getString("ReceiveType.Empty"); //$NON-NLS-1$
			switch(this) {
			case ADAPTERNOTIFICATION:
				type = Messages.getString("ReceiveType.AdapterNotification"); //$NON-NLS-1$
				break;
			}
			return type;
		}
		/**
		 * Compares against the localized labels from toString, so it must be given display text,
		 * not a constant name; a null argument throws NullPointerException.
		 */
		public static ReceiveType fromString(String strVal) {
			// EMPTY is the starting value, so it is the result both for the Empty label and for
			// any text that matches neither label.
			ReceiveType enumVal = ReceiveType.EMPTY;
			if(strVal.equals(ReceiveType.EMPTY.toString())) {
				enumVal = ReceiveType.EMPTY;
			}else if(strVal.equals(ReceiveType.ADAPTERNOTIFICATION.toString())){
				enumVal = ReceiveType.ADAPTERNOTIFICATION;
			}
			return enumVal;
		}
		/**
		 * Maps 0 to EMPTY and 1 to ADAPTERNOTIFICATION; any other index, such as 7 or -1, also
		 * returns EMPTY.
		 */
		public static ReceiveType fromIndex(int strVal) {
			ReceiveType enumVal = ReceiveType.EMPTY;
			switch (strVal) {
			   case 0: enumVal = ReceiveType.EMPTY;
			        break;
			   case 1: enumVal = ReceiveType.ADAPTERNOTIFICATION;
				break;
			}
			return enumVal;
		}	
	}
	
	public enum ReceiveProtocol {
		SUBSCRIPTION,
		JMS,
		EDA,
		SIMPLESERVICE,
		SERVICE,
		NONE
	}
	
	
	public enum DocumentType {
		IS,
		TN
	}
	
	
	// Service based stuff
	String getServiceTransportService();
	void setServiceTransportService(String transportService);
	ReceiveType getReceiveType();
	void setReceiveType(ReceiveType value);
	boolean allowsSynchronousReply();
	void setAllowsSynchronousReply(boolean allowsSynchronousReply);
	QName getPortType();
	void setPortType(QName portType);
	String getOperation();
	void setOperation(String operation);
	QName getOutputMessageType();
	void setOutputMessageType(QName messageName);
	DocumentType getDocumentType();
	void setDocumentType(DocumentType docType);
	
	ReceiveProtocol getReceiveProtocol();
	void setReceiveProtocol(ReceiveProtocol protocol);
	

	
	/** starting event related methods */
	boolean isStartStep();
	
	
	// general 
	ICondition getFilterCondition();
	void setFilterCondition(ICondition filterCondition);
	// services
	void preconfigure(String transportService, QName portType, 	ReceiveType type);
	void reconfigure(String transportService, QName portType);
	boolean getIsServiceRequired();
	void setIsServiceRequired(boolean value);
	
	
	// eform or content repository
	String getEFormTemplate();
	void setEFormTemplate(String templateName);

	String getEFormContentRepositoryFriendlyName();
	void setEFormContentRepositoryFriendlyName(String friendlyName);
	boolean isEForm();
	void setIsEform(boolean value);

	
	void setSynchronousReplyDoc(String ns);
	String getSynchronousReplyDoc();
	
	
	// subscription stuff
	String getEDASubFilter();
	void setEDASubFilter(String subFilter);
	String getEDASubFilterLang();
	void setEDASubFilterLang(String subFilterLang);
	
	// JMS stuff
	void setEDAEventName(String eventName);
	String getEDAEventName();
	String getJMSAliasConnection();
	void setJMSAliasConnection(String jmsAliasConnection);
	public enum JMSDestinationType
	{
		Queue,
		Topic;
	}
	String getJMSDestination();
	void setJMSDestination(String jmsDestination);
	JMSDestinationType getJMSDestinationType();
	void setJMSDestinationType(JMSDestinationType type);
	
	/** Interrupting flag is used if the step is in event subprocess.
	 * 
	 * @param value
	 */
	void setInterrupting(boolean value);
	boolean isInterrupting();
}
