package com.talrero.process.properties.util;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.wmtde.ITaskInfo;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPart;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Shared helper that turns the signature of an invoke step into the step's input and output
 * logical data items. The step and the source of the signature (the Integration Server or the
 * metadata store) are set on the one instance right before the add calls.
 */
public class LogicalDataItemManager {

	/**
	 * Where the signature of the step is read from.
	 */
	public static enum dataSource {
		IS, METADATA
	}

	/**
	 * One shared instance holds the step and the source as state. Callers set both right before
	 * each add call, and work on two steps must not interleave.
	 */
	private static LogicalDataItemManager instance;

	private IInvokeStep step;

	/**
	 * METADATA until setLogicalDataItemSource is called. The value then stays for every later
	 * caller of the shared instance.
	 */
	private dataSource source = dataSource.METADATA;

	private LogicalDataItemManager() {
	}

	public static synchronized LogicalDataItemManager getInstance() {
		if (instance == null) {
			instance = new LogicalDataItemManager();
		}
		return instance;
	}

	public void setStep(IInvokeStep step) {
		this.step = step;
	}

	public void setLogicalDataItemSource(dataSource source) {
		this.source = source;
	}

	/**
	 * Adds a data item for each input of the step's signature; items already in the process with
	 * the same name and type are reused, and inputs the step already has are not added twice.
	 */
	public void addLogicalDataItemInputs() {
		addLogicalDataItems(true);
	}

	/**
	 * Adds a data item for each output of the step's signature, as addLogicalDataItemInputs does
	 * for inputs.
	 */
	public void addLogicalDataItemOutputs() {
		addLogicalDataItems(false);
	}

	/**
	 * Adds the item to the step's outputs, reusing a process data item with the same QName.
	 */
	public void addOutputLogicalDataItem(ILogicalDataItem logicalDataItem, IOutputProvider outputStep) {
		LogicalDataIemUtil.addOutputLogicalDataItem(logicalDataItem, outputStep);
	}

	/**
	 * Removes from the step the inputs and outputs made for the parts of its current (old) case
	 * signature, and clears that signature.
	 */
	public void removeOldCaseInputsOutputs(IInvokeStep invokeStep) {
		List<IPart> oldInputs = invokeStep.getInvokeInputs();
		if (oldInputs != null) {
			// Iterates over a copy so that removing items from the step cannot disturb the loop.
			for (ILogicalDataItem item : new LinkedList<ILogicalDataItem>(invokeStep.listInputLogicalData())) {
				if (matchesPart(item, oldInputs)) {
					invokeStep.removeInputLogicalData(item);
				}
			}
		}
		List<IPart> oldOutputs = invokeStep.getInvokeOutputs();
		if (oldOutputs != null) {
			for (ILogicalDataItem item : new LinkedList<ILogicalDataItem>(invokeStep.listOutputLogicalData())) {
				if (matchesPart(item, oldOutputs)) {
					invokeStep.removeOutputLogicalData(item);
				}
			}
		}
		// Set to empty lists rather than null, so a later call finds the lists and matches
		// nothing.
		invokeStep.setInvokeInputs(new LinkedList<IPart>());
		invokeStep.setInvokeOutputs(new LinkedList<IPart>());
	}

	/**
	 * Reads the business data of the step's task type from the task development extension: its
	 * input or output parts as data items. Empty when the task type has no such parts; throws
	 * IllegalStateException when no task development extension is registered.
	 */
	public List<ILogicalDataItem> getTaskBusinessData(boolean input) {
		List<ILogicalDataItem> dataItems = new LinkedList<ILogicalDataItem>();
		IWmTde wmTde = WmTdeUtil.getWmTdeExtension();
		if (wmTde == null) {
			throw new IllegalStateException("No task development extension is registered"); //$NON-NLS-1$
		}
		// The step must have been set first, since a null step fails here.
		ITaskInfo taskInfo = wmTde.getTaskInfo(step.getInvokeId());
		if (taskInfo == null) {
			return dataItems;
		}
		List<com.talrero.process.editor.wmtde.IPart> parts = input ? taskInfo.getInputParts() : taskInfo.getOutputParts();
		if (parts == null) {
			return dataItems;
		}
		IBpdFactory factory = step.getParentContainer().getBpdFactory();
		for (com.talrero.process.editor.wmtde.IPart part : parts) {
			dataItems.add(makeLogicalDataItem(part, factory));
		}
		return dataItems;
	}

	private void addLogicalDataItems(boolean input) {
		List<IPart> parts = getSignatureParts(input);
		List<ILogicalDataItem> dataItems = StepSignatureUtil.getSignatureAsLogicalDataItems(step,
				IModelerConstants.HARDCODED_NAMESPACE_URI, parts);
		for (ILogicalDataItem dataItem : dataItems) {
			if (input) {
				// Skips items the step already holds (by equals), so calling the add methods again
				// adds no duplicates.
				if (!step.listInputLogicalData().contains(dataItem)) {
					step.addInputLogicalData(dataItem);
				}
			} else {
				if (!step.listOutputLogicalData().contains(dataItem)) {
					step.addOutputLogicalData(dataItem);
				}
			}
		}
	}

	/**
	 * The signature parts from the chosen source; a failing lookup is printed and gives none.
	 */
	private List<IPart> getSignatureParts(boolean input) {
		try {
			if (source == dataSource.IS) {
				return StepSignatureISUtil.getInvokeSignature(input, step);
			}
			return StepSignatureMetadataUtil.getInvokeSignature(input, step, step.getParentContainer().getBpdFactory());
		} catch (Throwable t) {
			t.printStackTrace();
			return new LinkedList<IPart>();
		}
	}

	private static boolean matchesPart(ILogicalDataItem item, List<IPart> parts) {
		for (IPart part : parts) {
			// A part without a name never matches; a part without a type matches on the name
			// alone.
			if (part.getName() != null && part.getName().equals(item.getDisplayName())
					&& (part.getType() == null || part.getType().equals(item.getType()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses WmTdeUtil.makeTdePart: "[]" suffixes give the dimension, Java class names map to
	 * the IS types and "namespace:localName" names a document type.
	 */
	private static ILogicalDataItem makeLogicalDataItem(com.talrero.process.editor.wmtde.IPart part, IBpdFactory factory) {
		// A missing type is read as an empty name with dimension 0.
		String typeName = part.getType() == null ? "" : part.getType(); //$NON-NLS-1$
		int dimension = 0;
		// Each trailing "[]" adds one dimension; for example "java.lang.String[][]" gives
		// "java.lang.String" with dimension 2.
		while (typeName.endsWith("[]")) { //$NON-NLS-1$
			typeName = typeName.substring(0, typeName.length() - 2);
			dimension++;
		}
		QName type;
		int colon = typeName.lastIndexOf(':');
		// colon > 0 requires a non-empty namespace; for example "folder:Document" gives
		// QName("folder", "Document"). Java types and names without a namespace go through the IS
		// type mapping.
		if (!part.isJava() && colon > 0) {
			type = new QName(typeName.substring(0, colon), typeName.substring(colon + 1));
		} else {
			type = WmISTypes.getQNameFromMetadata("Object", typeName, 0); //$NON-NLS-1$
		}
		ILogicalDataItem dataItem = factory.newLogicalDataItem();
		dataItem.setDisplayName(part.getName());
		dataItem.setLogicalDataItemName(part.getName());
		// Every item gets the fixed namespace, so two parts with the same name get equal QNames.
		dataItem.setQName(new QName(IModelerConstants.HARDCODED_NAMESPACE_URI, part.getName()));
		dataItem.setType(type);
		dataItem.setDimension(ILogicalDataItem.DimensionEnum.getDimension(dimension));
		return dataItem;
	}
}
