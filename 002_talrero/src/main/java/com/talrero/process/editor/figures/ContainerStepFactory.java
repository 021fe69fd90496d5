/*
 * Creation factory for container steps. getNewObject builds a step through the current IBpdFactory
 * and gives it a default name unique within the editor's diagram. It then assigns a logical server
 * and stores retries and retryInterval as string extended properties. The editor is dereferenced
 * there, so creating a step needs the two-argument constructor.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainerStep;

public class ContainerStepFactory implements StepCreationFactory {

    /**
     * When null, getNewObject falls back to ProcessEditorUtils.setLogicalServer. It must be set
     * before getNewObject to take effect.
     */
    private String logicalServer = null;
    private IBpdFactory bpdFactory;
    private ProcessEditor editor;

    public ContainerStepFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    public ContainerStepFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
    }

	@Override
	public IBpdFactory getBpdFactory() {
		return this.bpdFactory;
	}

	@Override
	public void setBpdFactory(IBpdFactory factory) {
		this.bpdFactory = factory;
	}

	public Object getNewObject() {
        IContainerStep containerStep = bpdFactory.newContainerStep();
        // The unique name is derived from the name the BPD factory gave the new step.
        String defaultName = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), containerStep.getName());
        containerStep.setName(defaultName);
        // Use the explicit logical server if set, otherwise the default one.
		if ( logicalServer != null ) {
		    containerStep.setLogicalServer(logicalServer);
		}
		else {
            ProcessEditorUtils.setLogicalServer(containerStep);
		}

        // Initialize retries and retryInterval
        containerStep.setExtendedProperty("retries", "0");
        containerStep.setExtendedProperty("retryInterval", "60000");

        return containerStep;
    }

    public Object getObjectType() {
        return IContainerStep.class;
    }

    public void setLogicalServer(String logicalServer) {
        this.logicalServer = logicalServer;
    }

}
