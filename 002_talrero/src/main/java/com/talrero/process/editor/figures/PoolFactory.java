package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is used to define new objects through the palette. 
 */

public class PoolFactory implements StepCreationFactory {

	/**
	 * the instance of the BpdFactory
	 */
	private IBpdFactory bpdFactory;
	private ProcessEditor editor;

	/**
	 * constructor
	 */
	public PoolFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	/**
	 * constructor that allows the user to supply the process editor
	 */
	public PoolFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
	}

	/**
	 * returns the IBpdFactory for this CreationFactory
	 * 
	 * @return IBpdFactory
	 */
	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	/**
	 * sets the IBpdFactory
	 * 
	 * @param bpdFactory
	 */
	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public Object getNewObject() {
		IPoolStep poolStep = bpdFactory.newPoolStep();
		poolStep.setName(uniqueDefaultName(Messages.getString("FigureName.pool"))); //$NON-NLS-1$;
		ProcessEditorUtils.setLogicalServer(poolStep);
		return poolStep;
	}

	public Object getObjectType() {
		return IPoolStep.class;
	}

	/**
	 * Append a number to the name to make it unique in the diagram
	 * @param defaultNamePattern
	 * @return
	 */
	private String uniqueDefaultName(String defaultNamePattern) {

		// Only the returned name is trimmed; the prefix check below matches against the untrimmed
		// pattern.
		String defaultName = defaultNamePattern.trim();
		
		// find highest counter value, add one
		Integer uniqueIncrement = 1;
		ArrayList<Integer> suffixList = new ArrayList<Integer>();
		// Needs the editor given in the two-argument constructor; with the other constructor
		// editor is null here.
		for (IPool pool : editor.getBusinessProcessDiagram().listPools()) {
			String poolName = pool.getName();
			// e.g. "Pool 3" gives suffix 3; names whose rest is not a number are skipped.
			if (poolName != null && poolName.startsWith(defaultNamePattern)) {
				String suffix = poolName.substring(defaultNamePattern.length()).trim();
				try {
					suffixList.add(new Integer(Integer.parseInt(suffix)));
				} catch (NumberFormatException nfe) {
					continue;
				}
			}
		} 
		
		Integer[] sortedArray = new Integer[suffixList.size()];
		// toArray fills sortedArray because it has the right size, so the sort works on that
		// array.
		Arrays.sort(suffixList.toArray(sortedArray));
		if (sortedArray.length > 0) {
			Integer highestCounter = sortedArray[sortedArray.length - 1];
			// Gives one more than the highest number, so gaps are not reused: with 1 and 4 taken,
			// the result is 5.
			uniqueIncrement = highestCounter.intValue() + 1;
		}
		
		return defaultName + uniqueIncrement.toString();
		
	}
	
}
