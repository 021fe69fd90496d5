package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ITimerEventStep;

import org.eclipse.gef.requests.CreationFactory;

/**
 * The CreationFactory used by the EditDomain when new 
 * Timer Event Step models are being added to the diagram
 *
 */
public class TimerEventStepFactory implements CreationFactory {
	/**
	 * The default label is read once, when the class loads, and every instance shares it as the
	 * base name for unique labels.
	 */
	private static final String DEFAULT_TIMER_EVENT_LABEL = Messages.getString("TimerEventFactory.defaultLabel");
	private String label = DEFAULT_TIMER_EVENT_LABEL;
	private String logicalServer = null;
	private IEvent.EventType eventType = IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING;
	private IBpdFactory bpdFactory;
	private ProcessEditor editor;

	/**
	 * Constructor
	 * @param bpdFactory -
	 *            The BpdFactory to be used for generating model
	 */
	public TimerEventStepFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}
	/**
	 * Constructor
	 * @param editor -
	 *            The Process editor that is being used
	 * @param bpdFactory -
	 *            The BpdFactory to be used for generating model
	 */
	public TimerEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
	}
	
	/**
	 * Constructor
	 * @param editor - The Process editor that is being used
	 * @param bpdFactory - The BpdFactory to be used for generating model
	 * @param eventType - The event type for the timer event step model that is being created
	 */
	public TimerEventStepFactory(ProcessEditor editor, IBpdFactory bpdFactory, IEvent.EventType eventType) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
		this.eventType = eventType;
	}	

	/**
	 * Get a new instance of the Timer Step Event.
	 * 
	 * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
	 */
	@Override
	public Object getNewObject() {
		// Each call builds a fresh model step, and the eventType, logical server and label set on
		// this factory are copied onto it.
		ITimerEventStep timerEventStep = bpdFactory.newTimerEventStep();
		
		// A name is set only when the preference is on, and the label field is then overwritten
		// with the generated unique name, so a value given through setLabel is never applied to
		// the step.
		if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
			// This needs the editor, so a factory made with the bpdFactory-only constructor fails
			// here with a NullPointerException when the preference is on.
			label = BpdUtil.uniqueDefaultName(this.editor.getBusinessProcessDiagram(), DEFAULT_TIMER_EVENT_LABEL);
			timerEventStep.setName(label);
		}		
		
		timerEventStep.setEventType(eventType);
		
		// An explicitly set logical server wins, and otherwise the editor utility picks one for
		// the step.
		if(logicalServer != null) {
			timerEventStep.setLogicalServer(logicalServer);
		}else {
			ProcessEditorUtils.setLogicalServer(timerEventStep);
		}
		
		// New timer steps start with zero retries and a retry interval of 60000 (written as a
		// string, like the retry count).
		timerEventStep.setExtendedProperty("retries", "0");
		
		timerEventStep.setExtendedProperty("retryInterval", "60000");		
		
		return timerEventStep;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(IEvent.EventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Get Type of Tool
	 * @return object classification.
	 * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
	 */
	@Override
	public Object getObjectType() {
		return ITimerEventStep.class;
	}
	
	/**
	 * Set logicalServer for this timer event step
	 * @param logicalServer
	 */
	public void setLogicalServer(String logicalServer) {
		this.logicalServer = logicalServer;
	}

}
