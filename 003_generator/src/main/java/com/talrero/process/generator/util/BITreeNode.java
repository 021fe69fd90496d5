package com.talrero.process.generator.util;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

/**
 * A treenode Interface
 */
public interface BITreeNode extends TreeNode {
	// Fetches the TreeNodeID
	String getId();

	// Fetches the TreeNode Icon
	Icon getIcon();

	// Name of the LogicalServer associated to the TreeNode
	String getLogicalServer();

	// Fetches the secondary Id
	String getSecondaryId();

	// Override toString
	String toString();
}
