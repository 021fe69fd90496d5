/*
 * Defines a step that transitions arrive at, keeping its inbound transitions and a join, and using
 * isConnectable to decide whether a given source may link to it.
 */
package com.talrero.process.model;

import java.util.List;

public interface ITransitionTarget extends IStep, IUidAble {
    public String getName();

    // Mutators
    public void addInboundTransition(ITransition aTransition);

    public List<ITransition> getInboundTransitions();

    public void removeInboundTransition(ITransition aTransition);

    public IContainer getParentContainer();

    public IJoin getJoin();

    public void setJoin(IJoin aJoin);

    public boolean isConnectable(ITransitionSource source);
}
