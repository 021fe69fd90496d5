package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.model.ILogicalDataItem;

import java.util.List;

/**
 * Tree node that is its own root. The given process data list is not kept.
 */
public class ProcessDataTreeNode {
		
	/**
	 * The list argument is ignored; every node is its own root.
	 */
	public ProcessDataTreeNode(List<ILogicalDataItem> processDataList) {
		super();
	}
	
	public ProcessDataTreeNode getRoot() {
		return this;
	}

}
