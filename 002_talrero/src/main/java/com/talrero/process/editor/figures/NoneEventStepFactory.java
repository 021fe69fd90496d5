/*
 * Creation factory that builds new none event steps for the process editor. getNewObject gets a
 * none start event step from the BPD factory and then sets its event type to the one configured
 * here. When the show-label preference is on, it also names the step from the default label for
 * that type. It then assigns a logical server and two retry extended properties. The setters
 * change the type and logical server used by later calls, and getObjectType reports
 * INoneEventStep.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.INoneEventStep;

public class NoneEventStepFactory implements StepCreationFactory {
    /**
     * The default labels are read from the messages bundle once, when the class loads.
     */
    private final static String DEFAULT_NONE_START_LABEL = Messages.getString("NoneEventFactory.defaultStartLabel");
    private final static String DEFAULT_NONE_INTERMEDIATE_LABEL = Messages.getString("NoneEventFactory.defaultIntermediateLabel");
    private final static String DEFAULT_NONE_END_LABEL = Messages.getString("NoneEventFactory.defaultEndLabel");

    /**
     * Overwritten by getNewObject whenever the label preference is on.
     */
    private String label = DEFAULT_NONE_START_LABEL;
    private String logicalServer = null;
    private EventType eventType = EventType.START;

    private IBpdFactory bpdFactory;
    private ProcessEditor editor;
    private boolean isStart = true;

    /**
     * Leaves editor null, but getNewObject reads the editor's diagram whenever the label
     * preference is on.
     */
    public NoneEventStepFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    public NoneEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
    }

    public NoneEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory, EventType eventType) {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
        this.eventType = eventType;
    }

    @Override
    public IBpdFactory getBpdFactory() {
        return bpdFactory;
    }

    @Override
    public void setBpdFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    public Object getNewObject() {
        // Every type starts as a none start event step; the real type is set further down.
        INoneEventStep noneEventStartStep = bpdFactory.newNoneStartEventStep();

        if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
            // END and INTERMEDIATE_THROW get their own labels; START and any other type get the
            // start label.
            if (eventType.equals(EventType.INTERMEDIATE_THROW)) {
                // The diagram and the type's default label go to BpdUtil.uniqueDefaultName, and
                // the result becomes the step's name.
                label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), DEFAULT_NONE_INTERMEDIATE_LABEL);
            } else if (eventType.equals(EventType.END)) {
                label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), DEFAULT_NONE_END_LABEL);
            } else {
                label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), DEFAULT_NONE_START_LABEL);
            }

            noneEventStartStep.setName(label);
        }

        noneEventStartStep.setEventType(eventType);
        // An explicitly set logical server takes precedence; otherwise ProcessEditorUtils assigns
        // one.
        if (logicalServer != null) {
            noneEventStartStep.setLogicalServer(logicalServer);
        } else {
            ProcessEditorUtils.setLogicalServer(noneEventStartStep);
        }
        // Every new step gets these two extended properties, stored as strings.
        noneEventStartStep.setExtendedProperty("retries", "0");
        noneEventStartStep.setExtendedProperty("retryInterval", "60000");
        return noneEventStartStep;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Applies to steps created by later getNewObject calls.
     */
    public void setEventType(EventType type) {
        this.eventType = type;
    }

    public Object getObjectType() {
        return INoneEventStep.class;
    }

    public void setLogicalServer(String logicalServer) {
        this.logicalServer = logicalServer;
    }
}
