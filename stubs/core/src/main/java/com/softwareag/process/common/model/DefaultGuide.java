// Stand-in for the vendor's com.softwareag.process.common.model.DefaultGuide: a ruler guide that
// remembers the nodes attached to it and the alignment of each.
package com.softwareag.process.common.model;

import java.util.HashMap;
import java.util.Map;

public class DefaultGuide {

    private final Map<INode, Integer> attachedParts = new HashMap<INode, Integer>();

    /** Attaches the node with the given alignment, replacing its earlier alignment. */
    public void attachPart(INode part, int alignment) {
        attachedParts.put(part, Integer.valueOf(alignment));
    }

    public void detachPart(INode part) {
        attachedParts.remove(part);
    }

    /** The alignment the node was attached with; -2 when it is not attached. */
    public int getAlignment(INode part) {
        Integer alignment = attachedParts.get(part);
        return alignment == null ? -2 : alignment.intValue();
    }
}
