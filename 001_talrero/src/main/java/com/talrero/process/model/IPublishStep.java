/*
 * A step that takes input data, is both source and target of transitions, starts message flows,
 * carries an ornament and a generated wrapper, and links to annotation flows.
 */
package com.talrero.process.model;

import javax.xml.namespace.QName;

/**
 * Represents a custom business event in a workflow diagram.
 */
public interface IPublishStep extends IStep,
                                      IOrnamented,
                                      IInputProvider,
                                      ITransitionSource,
                                      ITransitionTarget,
                                      IMessageFlowSource,
                                      IGeneratedWrapper,
                                      IAnnotationFlowSource,
                                      IAnnotationFlowTarget {
    /**
     * Redeclares the inherited input message type accessors.
     */
    @Override
    public QName getInputMessageType();
    @Override
    public void setInputMessageType(QName type);
}
