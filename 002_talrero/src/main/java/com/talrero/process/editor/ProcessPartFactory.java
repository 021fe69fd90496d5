package com.talrero.process.editor;

import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainerStep;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Base edit part factory of the process editor.
 */
public abstract class ProcessPartFactory implements EditPartFactory {

    protected IBpdFactory bpdFactory;
	protected Object root;
        
    /**
     * Only an IContainerStep model replaces the root. Any other model, including null, leaves the
     * previous root in place.
     */
    public void setRoot(Object model) {
		if (model instanceof IContainerStep) {
            this.root = model;
		}
	}

	/**
	 * @return Returns the bpdFactory.
	 */
	public IBpdFactory getBpdFactory() {
	    return bpdFactory;
	}
	
	/**
	 * @param bpdFactory The bpdFactory to set.
	 */
	public void setBpdFactory(IBpdFactory bpdFactory) {
	    this.bpdFactory = bpdFactory;
	}
	
	public abstract EditPart createEditPart(EditPart context, Object model);


}
