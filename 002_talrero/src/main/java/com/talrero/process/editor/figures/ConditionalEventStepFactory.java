/*
 * GEF creation factory that asks the model factory for a new conditional event step on each
 * request. The label, event type and logical server are kept in fields and applied in
 * getNewObject. Without them, the step is a START event that gets the localized default label and
 * the logical server from preferences.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConditionalEventStep;
import com.talrero.process.model.IEvent;

import org.eclipse.gef.requests.CreationFactory;

/**
 * A factory for new conditional event steps
 *
 * @see com.talrero.process.model.IConditionalEventStep
 */
public class ConditionalEventStepFactory implements CreationFactory {

    private static final String DEFAULT_CONDITIONAL_LABEL = Messages.getString("ConditionalEventStepFactory.ConditionalEventLabel");

    /**
     * getNewObject overwrites this with the uniquified name, so each later call makes its name
     * unique starting from the previous result.
     */
    private String label = DEFAULT_CONDITIONAL_LABEL;
    private String logicalServer = null;
    private IEvent.EventType eventType = IEvent.EventType.START;
    private IBpdFactory bpdFactory;
    private ProcessEditor editor;

    /**
     * With this constructor editor stays null; getNewObject reads the diagram through editor
     * whenever the show-label preference is on.
     */
    public ConditionalEventStepFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    public ConditionalEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
    }

    public ConditionalEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory, IEvent.EventType type) {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
        this.eventType = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
     */
    @Override
    public Object getNewObject() {
        IConditionalEventStep conditionalEventStep = bpdFactory.newConditionalEventStep();
        // The step is named only when the preference is on, and the name is made unique within the
        // editor's current diagram.
        if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
            label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), label);
            conditionalEventStep.setName(label);
        }
        conditionalEventStep.setEventType(eventType);
        // An explicit server set through setLogicalServer takes precedence; otherwise the
        // preference value is applied.
        if (logicalServer != null) {
            conditionalEventStep.setLogicalServer(logicalServer);
        } else {
            // Set the logical server preference for the new step
            ProcessEditorUtils.setLogicalServer(conditionalEventStep);
        }

        // Every new step starts with these two extended properties, stored as strings.
        conditionalEventStep.setExtendedProperty("retries", "0");
        conditionalEventStep.setExtendedProperty("retryInterval", "60000");

        return conditionalEventStep;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEventType(IEvent.EventType type) {
        eventType = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
     */
    @Override
    public Object getObjectType() {
        // Lets GEF and the policies see which model type the creation request will produce.
        return IConditionalEventStep.class;
    }

    /**
     * Set the logical server for the new step rather than using the default preference
     * 
     * @param logicalServer
     */
    public void setLogicalServer(String logicalServer) {
        this.logicalServer = logicalServer;
    }

}
