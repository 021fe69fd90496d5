package com.talrero.sc.eclipse.graph.parts;

import org.eclipse.gef.NodeEditPart;

/**
 * An edit part of a graph node: a graphical part that connections attach to.
 */
public interface NodePart extends NodeEditPart {
}
