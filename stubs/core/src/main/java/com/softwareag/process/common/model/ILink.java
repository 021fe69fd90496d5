// Stand-in for the vendor's com.softwareag.process.common.model.ILink: a connection between two
// graph nodes, with the side (terminal) of each node it is attached to.
package com.softwareag.process.common.model;

public interface ILink extends IPropertyChanger {

    /** The side of a node that a link is attached to. */
    enum Terminal { TOP, BOTTOM, LEFT, RIGHT }

    Object getSource();

    void setSource(Object source);

    Object getTarget();

    void setTarget(Object target);

    Object getSourceTerminal();

    void setSourceTerminal(Object sourceTerminal);

    Object getTargetTerminal();

    void setTargetTerminal(Object targetTerminal);

    /** Registers this link with its source node. */
    void attachSource();

    /** Registers this link with its target node. */
    void attachTarget();
}
