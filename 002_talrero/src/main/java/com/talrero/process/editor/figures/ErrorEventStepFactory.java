package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;

/**
 * Factory class for {@link IErrorEventStep}
 */
public class ErrorEventStepFactory implements StepCreationFactory {
    /**
     * The label is resolved once when the class loads and serves as the base for unique default
     * names.
     */
    private static final String DEFAULT_ERROR_EVENT_LABEL = Messages
            .getString("ErrorEventFactory.defaultLabel");
    private String label = DEFAULT_ERROR_EVENT_LABEL;
    private String logicalServer = null;
    private IBpdFactory bpdFactory;
    private ProcessEditor editor;
    /**
     * The default type used by the single-argument constructor.
     */
    private IEvent.EventType eventType = IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING;

    /**
     * Constructor.
     * 
     * @param bpdFactory
     *            the IBpdFactory instance
     */
    public ErrorEventStepFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }
    
    /**
     * Constructor.
     * 
     * @param editor
     *            the ProcessEditor instance
     * @param bpdFactory
     *            the IBpdFactory instance
     * @param eventType
     *            the EventType instance
     */
    public ErrorEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory, IEvent.EventType eventType) {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
        this.eventType = eventType;
    }

    /**
     * Gets the bpdFactory.
     * 
     * @return The IBpdFactory instance
     */
    @Override
    public IBpdFactory getBpdFactory() {
        return bpdFactory;
    }

    /**
     * Sets the IBpdFactory instance to create event objects.
     * 
     * @param bpdFactory
     *            IBpdFactory instance
     * @see com.talrero.process.editor.figures.StepCreationFactory#setBpdFactory(com.talrero.process.model.IBpdFactory)
     */
    @Override
    public void setBpdFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    /**
     * Gets the new instance of error event model.
     * 
     * @return IErrorEventStep instance
     */
    @Override
    public Object getNewObject() {
        IErrorEventStep errorEventStep = this.bpdFactory.newErrorEventStep();
        // A name is given only when the label preference is on. The name is made unique within the
        // diagram of the editor, so this path needs the constructor that takes an editor.
        if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
            label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(),
                    DEFAULT_ERROR_EVENT_LABEL);
            errorEventStep.setName(label);
        }

        // A server set through setLogicalServer takes precedence over the editor-wide default.
        if (logicalServer != null) {
            errorEventStep.setLogicalServer(logicalServer);
        } else {
            ProcessEditorUtils.setLogicalServer(errorEventStep);
        }
        // Every new error step starts with these retry settings as strings: "0" retries and a
        // "retryInterval" of "60000".
        errorEventStep.setExtendedProperty("retries", "0"); //$NON-NLS-1$
        errorEventStep.setExtendedProperty("retryInterval", "60000"); //$NON-NLS-1$
        // The type is applied last and defaults to INTERMEDIATE_BOUNDARY_INTERRUPTING unless the
        // three-argument constructor chose another.
        errorEventStep.setEventType(eventType);
        return errorEventStep;
    }

    /**
     * Gets the ErrorEventStep type
     * 
     * @return Class instance of IErrorEventStep type
     */
    @Override
    public Object getObjectType() {
        return IErrorEventStep.class;
    }

    /**
     * Sets the logical server for the error event step
     * 
     * @param server
     *            String instance
     */
	public void setLogicalServer(String server) {
        this.logicalServer = server;
    }
}
