/*
 * Attaches a logical data item to a step as an input or an output. If the step already knows an
 * item with the same QName, that item is reused instead of a second copy. The known items are the
 * step's upstream inputs and outputs followed by the remaining process data, as gathered by
 * getAllLogicalDataItems.
 */
package com.talrero.process.properties.util;

import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class LogicalDataIemUtil {

	/**
	 * gathers all the logical data items for the step
	 * 
	 * @return the upstream inputs/outputs followed by the remaining non-upstream process data
	 */
	private static Vector<ILogicalDataItem> getAllLogicalDataItems(IStep step) {
		Vector<ILogicalDataItem> logicalDataItems = new Vector<ILogicalDataItem>();
		logicalDataItems.addAll(BpdUtil.getUpstreamInputsOutputs(step));
		logicalDataItems.addAll(BpdUtil.getRemainingNonUpstreamProcessData(step));
		return logicalDataItems;
	}

	/**
	 * step must also be an IStep, or the cast throws ClassCastException.
	 */
	public static void addOutputLogicalDataItem(ILogicalDataItem logicalDataItem, IOutputProvider step) {
		
		List<ILogicalDataItem> dmList = getAllLogicalDataItems((IStep)step);
		ListIterator<ILogicalDataItem> iter = dmList.listIterator();
		// Whatever its name says, this flag stays true only when no known item has the same QName.
		// If several items match, the last one is used.
		boolean dataItemExists = true;
		while (iter.hasNext()) {
			ILogicalDataItem dm = iter.next();
			if (dm != null && dm.getQName() != null && dm.getQName().equals(logicalDataItem.getQName())) {
				logicalDataItem = dm;
				dataItemExists = false;
			}
		}
		
		// An unmatched item is added to the diagram of the step's parent container before it is
		// added to the step. A matched item is only added to the step.
		if (dataItemExists) {
			((IStep)step).getParentContainer().getBusinessProcessDiagram().addLogicalDataItem(logicalDataItem);
			step.addOutputLogicalData(logicalDataItem);
		} else {
			step.addOutputLogicalData(logicalDataItem);
		}
		
	}

	/**
	 * Uses the same lookup and registration as addOutputLogicalDataItem, but ends with
	 * addInputLogicalData.
	 */
	public static void addInputLogicalDataItem(ILogicalDataItem logicalDataItem, IInputProvider step) {
		
		List<ILogicalDataItem> dmList = getAllLogicalDataItems((IStep)step);
		
		ListIterator<ILogicalDataItem> iter = dmList.listIterator();
		boolean dataItemExists = true;
		while (iter.hasNext()) {
			ILogicalDataItem dm = iter.next();
			if (dm.getQName() != null && dm.getQName().equals(logicalDataItem.getQName())) {
				logicalDataItem = dm;
				dataItemExists = false;
			}
		}
		if (dataItemExists) {
			((IStep)step).getParentContainer().getBusinessProcessDiagram().addLogicalDataItem(logicalDataItem);
			step.addInputLogicalData(logicalDataItem);
		} else {
			step.addInputLogicalData(logicalDataItem);
		}
		
	}
}
