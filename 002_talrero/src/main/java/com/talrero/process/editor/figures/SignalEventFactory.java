/*
 * Creates signal event steps whose event type, name and logical server come from settings on the
 * factory. The event type starts as START and can be given through the constructor or through
 * setEventType before getNewObject is called.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConditionalEventStep;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.ISignalEventStep;

import org.eclipse.gef.requests.CreationFactory;

public class SignalEventFactory implements CreationFactory {

	private final static String DEFAULT_CONDITIONAL_LABEL = Messages.getString("SignalEventFactory.SignalEventLabel"); //$NON-NLS-1$

	private String label = DEFAULT_CONDITIONAL_LABEL;

	private String logicalServer = null;

	private EventType eventType = EventType.START;

	private IBpdFactory bpdFactory;

	private ProcessEditor editor;

	public SignalEventFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public SignalEventFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
	}

	public SignalEventFactory(ProcessEditor editor, IBpdFactory bpdFactory, EventType type) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
		this.eventType = type;
	}

	public Object getNewObject() {
		ISignalEventStep signalEventStep = bpdFactory.newSignalEventStep();
		// Naming happens only when the show-label preference is on, and only then is the editor
		// read, so the one-argument constructor works while that preference is off. The unique
		// name is stored back into label, so the next step's name is derived from this one.
		if(ProcessEditorUtils.getShowEventGatewayLabelPreference()){
			label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), label);
			signalEventStep.setName(label);
		}

		signalEventStep.setEventType(eventType);

		// An explicit logical server wins; otherwise ProcessEditorUtils assigns one.
		if (logicalServer != null) {
			signalEventStep.setLogicalServer(logicalServer);
		} else {
			ProcessEditorUtils.setLogicalServer(signalEventStep);
		}

		// Same retry defaults as the receive and reply factories, stored as strings.
		signalEventStep.setExtendedProperty("retries", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		signalEventStep.setExtendedProperty("retryInterval", "60000"); //$NON-NLS-1$ //$NON-NLS-2$

		return signalEventStep;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setEventType(EventType type) {
		this.eventType = type;
	}

	public Object getObjectType() {
		return IConditionalEventStep.class;
	}

	public void setLogicalServer(String logicalServer) {
		this.logicalServer = logicalServer;
	}

}
