package com.talrero.process.model;

import javax.xml.namespace.QName;

/**
 * Describes a reply step that refers back to the receive step it answers, both by object and by
 * IUid, and carries an input message type.
 */
public interface IReplyStep extends IStep, IInputProvider, IOrnamented, 
	ITransitionTarget, ITransitionSource, IMessageFlowSource, 
	IGeneratedWrapper, IAnnotationFlowSource, IAnnotationFlowTarget
{
	QName getInputMessageType();
	void setInputMessageType(QName messageName);
	void setReplyToStep(IReceiveStep replyToStep);
	IReceiveStep getReplyToStep();
	IUid getReplyToStepUid();
	void setReplyToStepUid(IUid uid);
}
