package com.talrero.process.model.layout;

/**
 * A graph edge definition that is used internally for determining the layout of
 * containers and nodes.
 * 
 */
public class InternalGraphModelEdge {
	
	private IInternalGraphModelNode sourceNode;
	private IInternalGraphModelNode targetNode;
	
	public InternalGraphModelEdge(IInternalGraphModelNode sourceNode, IInternalGraphModelNode targetNode) {
		this.sourceNode = sourceNode;
		this.targetNode = targetNode;		
	}

	public IInternalGraphModelNode getSource() {
		return sourceNode;
	}
	
	public IInternalGraphModelNode getTarget() {
		return targetNode;
	}
	
	/* Determine if the target and source uid's are equal */
	public boolean equals(Object object) {
		boolean isSame = false;
				
		if(!(object instanceof InternalGraphModelEdge)) {
			isSame = false;
		}
		else {
			InternalGraphModelEdge edge = (InternalGraphModelEdge)object;
			// Throws if either end, or its uid, is null, and this can happen for edges built from
			// an unresolved lookup.
			if (edge.getSource().getUid().equals(this.sourceNode.getUid()) && edge.getTarget().getUid().equals(this.targetNode.getUid())) {
				isSame = true;
			}
		}
		
		return isSame;
	}
	
	public String toString() {
		return "edge: source: " + sourceNode + " target: " + targetNode;
	}

}
