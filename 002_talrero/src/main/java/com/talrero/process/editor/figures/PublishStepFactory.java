package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IPublishStep;

import javax.xml.namespace.QName;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Add a step capable of producing an outgoing message to an external
 * application
 */
public class PublishStepFactory implements CreationFactory {

    /** The default label to use for new event steps. */
    private static final String DEFAULT_PUBLISH_LABEL = Messages
	    .getString("PublishStepFactory.Publish"); //$NON-NLS-1$
    
    /** The label for the new step. */
    private String label = DEFAULT_PUBLISH_LABEL;

    /** The message to publish */
    private QName inputMessageType;

    /**
     * the instance of the BpdFactory.
     */
    private IBpdFactory bpdFactory;
    private String logicalServer = null;
    private ProcessEditor editor;

    public PublishStepFactory(IBpdFactory bpdFactory) {
	this.bpdFactory = bpdFactory;
    }
    
    public PublishStepFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
    	this.bpdFactory = bpdFactory;
    	this.editor = editor;
    }

	public Object getNewObject() {
		IPublishStep publishStep = bpdFactory.newPublishStep();
		if (inputMessageType != null) {
			publishStep.setInputMessageType(inputMessageType);
		}
		// The unique name is stored back into label, so the next step is named from it. Needs the
		// editor from the two-argument constructor.
		label = BpdUtil.uniqueDefaultName(this.editor.getBusinessProcessDiagram(),label);
		publishStep.setName(label);
		// A server set through setLogicalServer takes priority; otherwise the shared default is
		// applied.
		if (logicalServer != null) {
			publishStep.setLogicalServer(logicalServer);
		} else {
			ProcessEditorUtils.setLogicalServer(publishStep);
		}

		// default values for retry behavior
		publishStep.setExtendedProperty("retries", "0");
		// Retry interval is in milliseconds: 60000 is one minute.
		publishStep.setExtendedProperty("retryInterval", "60000");

		return publishStep;
	}

    public void setInputMessageType(QName inputMessageType) {
	this.inputMessageType = inputMessageType;
    }
    
	public void setLabel(String label) {
		this.label = label;
	}

	public Object getObjectType() {

		return IPublishStep.class;

	}

	/**
	 * Sets the logicalServer to be used for this step.
	 * @param logicalServer
	 */
	public void setLogicalServer(String logicalServer) {
	    this.logicalServer = logicalServer;
	}

}
