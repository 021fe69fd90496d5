package com.talrero.process.model;

/**
 * Represents an {@code InvokeSendStep} in a process model.
 */
public interface IInvokeSendStep extends IInvokeStep, IPublishStep, IEventProtocol {

    /**
     * Sets the reply-to flow element on the step.
     */
    void setReplyToStep(IReceiveStep receiveStep);
    
    /**
     * Gets the reply-to flow element from the step.
     */
    IReceiveStep getReplyToStep();
    
    /**
     * Gets the reply-to flow element ID from the step.
     */
    IUid getReplyToStepUid();

    /**
     * Sets the reply-to flow element ID on the step.
     */
    void setReplyToStepUid(IUid replyToStepUid);
    
    /**
     * Sets the reply-to flow element name on the step.
     */
    void setReplyToStep(String replyToStepName);

}
