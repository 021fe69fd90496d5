/*
 * Keeps a list of data items without duplicates and ties one injected listener to membership. An
 * item gets the listener when it is added and loses it when it is removed. For LogicalDataItem,
 * losing its last listener can make the item delete itself from its parent diagram, so removing an
 * item here may trigger that deletion.
 */
package com.talrero.process.model.impl;

import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ILogicalDataItemListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ManagedDataItemList {
	private List<ILogicalDataItem> list = new LinkedList<ILogicalDataItem>();
	private ILogicalDataItemListener listener;
	
	public ManagedDataItemList(ILogicalDataItemListener injectedListener) {
		this.listener = injectedListener;
	}
	
	public int size() {
		return this.list.size();
	}

	public boolean isEmpty() {
		return this.list.isEmpty();
	}

	public boolean contains(Object arg0) {
		return this.list.contains(arg0);
	}

	public Iterator<ILogicalDataItem> iterator() {
		return this.list.iterator();
	}

	public boolean add(ILogicalDataItem item) {
		boolean changed = false;
		// Duplicates are found through the items' equals, so an item matching a member by name and
		// type is ignored and gets no listener.
		if (!this.list.contains(item)) {
			this.list.add(item);
			item.addLogicalDataItemListener(this.listener);
			changed = true;
		}
		return changed;
	}

	public boolean remove(ILogicalDataItem item) {
		if(item == null) throw new IllegalArgumentException("Can't remove null");
		boolean wasRemoved = this.list.remove(item);
		if(wasRemoved) {
			item.removeLogicalDataItemListener(this.listener);
		}
		return wasRemoved;
	}

	/**
	 * @return a copy of the internal list
	 */
	public List<ILogicalDataItem> listDataItems() {
		return new LinkedList<ILogicalDataItem>(this.list);
	}
	
	public void clear() {
		// Iterates over a copy because remove changes the internal list.
		for (ILogicalDataItem item : this.listDataItems()) {
			this.remove(item);
		}
	}
	
	public void setList(List<ILogicalDataItem> list) {
		this.clear();
		// Duplicates in the given list are skipped by add.
		for (ILogicalDataItem item : list) {
			this.add(item);
		}
	}
}
