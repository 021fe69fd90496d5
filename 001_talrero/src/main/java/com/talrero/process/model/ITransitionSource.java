/*
 * Defines a step that transitions leave from, holding its outbound transitions together with a
 * retry value, a timeout and an externalize-conditions flag.
 */
package com.talrero.process.model;

import java.util.List;

public interface ITransitionSource extends IStep, IUidAble {
    public String getName();

    public List<ITransition> getOutboundTransitions();

    // Mutators
    public void addOutboundTransition(ITransition aTransition);

    public void removeOutboundTransition(ITransition aTransition);

    /**
     * Returns whether this source accepts the given transition type.
     */
    public boolean validateTransitionType(ITransition.TransitionType newType);

    public boolean getExternalizeConditionsFlag();

    public void setExternalizeConditionsFlag(boolean newFlag);

    public int getRetryValue();

    public void setRetryValue(int retryValue);

    public ITimeout getTimeout();

    public void setTimeout(ITimeout theTmt);

    public IContainer getParentContainer();

    public IJoin getJoin();
}
