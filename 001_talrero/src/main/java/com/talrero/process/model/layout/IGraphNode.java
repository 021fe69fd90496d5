package com.talrero.process.model.layout;

/**
 * Minimal node contract; only a name is required.
 */
public interface IGraphNode {
	/**
	 * returns the name of the node.
	 * 
	 * @return
	 */
	public String getName();
}
