/*
 * Drop listener that, before a step is created, hands step-creation templates the listener's BPD
 * factory; every other template type goes to the superclass.
 */
package com.talrero.process.editor.dnd;

import com.talrero.process.editor.figures.StepCreationFactory;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.util.TransferDropTargetListener;

public class StepTransferDropTargetListener extends GenericTransferDropTargetListener
		implements TransferDropTargetListener {

	public StepTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer);
	}

	/**
	 * {@inheritDoc}
	 */
	protected CreationFactory getFactory(
			Object template) {
		// The template object itself is changed and returned, so it keeps the factory from the
		// latest drop.
		if (template instanceof StepCreationFactory) {
			StepCreationFactory factory = (StepCreationFactory) template;
			factory.setBpdFactory(getBpdFactory());
			return factory;
		}
		return super.getFactory(template);
	}

}
