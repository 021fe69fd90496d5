package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Changes an invoke step's type. Moving to or from SEND or RECEIVE replaces the model object with
 * a new one that keeps the old uid, position, transitions and boundary events. Other changes
 * reconfigure the step in place. Undo is not supported.
 */
public class ChangeInvokeTypeCommand extends Command {
	IInvokeStep.InvokeType invokeType = IInvokeStep.InvokeType.EMPTY; 
	ProcessEditor processEditor = null;
	IInvokeStep invokeStep = null;

	public ChangeInvokeTypeCommand(IInvokeStep invokeStep, IInvokeStep.InvokeType invokeType, ProcessEditor processEditor) {
		this.invokeType = invokeType;
		this.processEditor = processEditor;
		this.invokeStep = invokeStep;
	}

	public void execute() {
		// Logical server and message types are read before any replacement so reconfigure can
		// carry them onto the new step.
		IInvokeStep.InvokeType oldType =  invokeStep.getInvokeType();
		IInvokeStep.InvokeType newType = invokeType;
		String logicalServer = invokeStep.getLogicalServer();
		QName inputMessageType = invokeStep.getInputMessageType();
		QName outputMessageType = invokeStep.getOutputMessageType();
		IInvokeStep newStep = null;
		Map registry = processEditor.getViewer().getEditPartRegistry();
		
		// if we are changing from an Invoke to an Receive choice
		if(!isInvokeReceive(oldType) && isInvokeReceive(newType)) {
			AbstractStepPart stepPart = (AbstractStepPart)registry.get(invokeStep);
			newStep = resetInvokeModelOnEditPart(stepPart, newType);
			// From here on the command refers to the new step, so clearBoundaryEvents and
			// reconfigure act on the model that is now in the diagram.
			invokeStep = newStep;
			stepPart = (AbstractStepPart)registry.get(newStep);
		}
		// if we are changing from an Invoke to an Send choice
		else if(!isInvokeSend(oldType) && isInvokeSend(newType)) {
			AbstractStepPart stepPart = (AbstractStepPart)registry.get(invokeStep);
			newStep = resetInvokeModelOnEditPart(stepPart, newType);
			invokeStep = newStep;
			stepPart = (AbstractStepPart)registry.get(newStep);
		}
		// if we are changing between Send/Receive
		else if (isInvokeSend(oldType) || isInvokeReceive(oldType)) {
			AbstractStepPart stepPart = (AbstractStepPart)registry.get(invokeStep);
			newStep = resetInvokeModelOnEditPart(stepPart, newType);
			invokeStep = newStep;
			stepPart = (AbstractStepPart)registry.get(newStep);
		}
		
		// Runs before reconfigure so boundary events are pruned or converted to fit the target
		// type. It checks the requested type, not the step's current one.
		clearBoundaryEvents();
		invokeStep.reconfigure(invokeStep.getName(), newType, null, null, null, null, logicalServer, inputMessageType, outputMessageType);
		// RULE steps always get the WMRULE subtype, which reconfigure does not set.
		if (invokeType.equals(IInvokeStep.InvokeType.RULE)) {
			invokeStep.setInvokeSubType(IInvokeStep.InvokeSubType.WMRULE);
		}
		processEditor.setDirty(true);
	}
	
	public void undo() {

	}

	/**
	 * The model swap and the event deletions are not recorded, so this command is never placed on
	 * the undo path.
	 */
	public boolean canUndo() {
		return false;
	}
	
	/**
	 * Makes boundary events fit the target type. MANUAL removes all events. RULE turns
	 * interrupting non-error events into non-interrupting ones. TASK deletes timers and converts
	 * interrupting non-error events. SEND and RECEIVE delete signal and message events. At most
	 * one warning dialog is shown per call.
	 */
	private void clearBoundaryEvents() {
		CompoundCommand cmds = new CompoundCommand();
		boolean showWarning = true;
		
		if (invokeType.equals(IInvokeStep.InvokeType.MANUAL)) {
			// Cannot have boundary events on Manual Tasks
			List<IStep> deleteEvent = new LinkedList();
			for (IStep eventStep : invokeStep.getBoundaryEvents().values()) {
				if (showWarning) {
					showWarning = false;
					MessageDialog.openWarning(
							Display.getDefault().getActiveShell(),
							com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
							com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.NoEventsOnManual"));

				}
				deleteEvent.add(eventStep);
			}
			for (IStep eventStep : deleteEvent) {
				DeleteCommand delCmd = new DeleteCommand();
				delCmd.setChild(eventStep);
				delCmd.setParent(eventStep.getParentContainer());
				cmds.add(delCmd);
			}
		}
		else if (invokeType.equals(IInvokeStep.InvokeType.RULE)) {
			// Cannot have Intermediate interrupting events on a Rule	
			// can have non-interrupting or error boundary though
			for  (IStep eventStep : invokeStep.getBoundaryEvents().values()) {
				// for each event on the task
				// if it is an interrupting event 
				if (((IEvent)eventStep).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) &&
						!((IEvent)eventStep).getEventFlavor().equals(IEvent.EventFlavor.ERROR)) {
					// and it is  not  an  error  event
					//  throw  away  warning dialog   
					if (showWarning) {
						showWarning = false;
						MessageDialog.openWarning(
								Display.getDefault().getActiveShell(),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.NoInterruptingOnRule"));

					}
					//  change the  event type so  that  it  is non-interrupting  
					((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
				}
			}
		}
		else if (invokeType.equals(IInvokeStep.InvokeType.TASK))	{
			// Cannot have Intermediate interrupting (non-error) events or timers on a Task	
			for  (IStep eventStep : invokeStep.getBoundaryEvents().values()) {
				// for each event on the task
				// if it is a timer event
				if (((IEvent)eventStep).getEventFlavor().equals(IEvent.EventFlavor.TIMER)) {
					// throw  away  warning dialog   
					if (showWarning) {
						showWarning = false;
						MessageDialog.openWarning(
								Display.getDefault().getActiveShell(),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.NoTimeoutOnTask"));

					}
					// Deletion is only queued here. The commands run together at the end, after
					// the loop over the map has finished.
					DeleteCommand delCmd = new DeleteCommand();
					delCmd.setChild(eventStep);
					delCmd.setParent(eventStep.getParentContainer());
					cmds.add(delCmd);
				}
				// if it is an interrupting event 
				else if (((IEvent)eventStep).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) &&
						!((IEvent)eventStep).getEventFlavor().equals(IEvent.EventFlavor.ERROR)) {
					// and it is  not  an  error  event
					//  throw  away  warning dialog   
					if (showWarning) {
						showWarning = false;
						MessageDialog.openWarning(
								Display.getDefault().getActiveShell(),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.NoInterruptingOnTask"));
					}
					//  change the  event type so  that  it  is non-interrupting  
					((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);

				}
			}
		}
		else if (invokeType.equals(IInvokeStep.InvokeType.RECEIVE) || invokeType.equals(IInvokeStep.InvokeType.SEND)) {
			// Cannot have signal or message boundary events on receive or send tasks
			for  (IStep eventStep : invokeStep.getBoundaryEvents().values()) {
				// for each event on the task
				if  (((IEvent)eventStep).getEventFlavor().equals(IEvent.EventFlavor.SIGNAL) ||
						((IEvent)eventStep).getEventFlavor().equals(IEvent.EventFlavor.MESSAGE)) {
					if (showWarning) {
						showWarning = false;
						MessageDialog.openWarning(
								Display.getDefault().getActiveShell(),
								com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
								invokeType.equals(IInvokeStep.InvokeType.RECEIVE) ? com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.NoMessageOrSendEvtOnReceiveTask") : com.talrero.process.editor.Messages.getString("InvokeTypePropertySection.NoMessageOrSendEvtOnSendTask")); 
					}
					DeleteCommand delCmd = new DeleteCommand();
					delCmd.setChild(eventStep);
					delCmd.setParent(eventStep.getParentContainer());
					cmds.add(delCmd);
				}
			}
		}
		// actually execute the  commands
		cmds.execute();
	}
	
	/**
	 * Replaces the edit part's model with a new step of the given type. Transitions are detached
	 * first and then re-attached to the new step. Exceptions are printed, not thrown. If the new
	 * step cannot be created or swapped in, the transitions go back to the old step and it is
	 * returned; a later failure can leave the result only partly wired.
	 */
	private IInvokeStep resetInvokeModelOnEditPart(AbstractStepPart step, IInvokeStep.InvokeType value) {
		IInvokeStep invokeStep = (IInvokeStep)step.getModel();
		IInvokeStep newInvokeStep = null;
		List<ITransition> inboundTransitions = new LinkedList();
		List<ITransition> outboundTransitions = new LinkedList();
		try {
			// copy in and out transitions
			for(ITransition trans : invokeStep.getInboundTransitions()) {
				inboundTransitions.add(trans);
			}
			for(ITransition trans : invokeStep.getOutboundTransitions()) {
				outboundTransitions.add(trans);
			}
			// remove in and out transitions
			for(ITransition trans : inboundTransitions) {
				invokeStep.getParentContainer().removeTransition(trans);
			}
			for(ITransition trans : outboundTransitions) {
				invokeStep.getParentContainer().removeTransition(trans);
			}
			// create a new invoke step of the correct type and replace the old one
			try {
				if (IInvokeStep.InvokeType.fromString(value.toString()).equals(IInvokeStep.InvokeType.RECEIVE))
					newInvokeStep = invokeStep.getParentContainer().getBpdFactory().newInvokeReceiveStep();
				else if (IInvokeStep.InvokeType.fromString(value.toString()).equals(IInvokeStep.InvokeType.SEND))
					newInvokeStep = invokeStep.getParentContainer().getBpdFactory().newInvokeSendStep();
				else
					newInvokeStep = invokeStep.getParentContainer().getBpdFactory().newInvokeStep();				
			
				IBusinessProcessDiagram bpd = invokeStep.getParentContainer().getBusinessProcessDiagram();
				IBusinessProcessConfig bpc = bpd.getBusinessProcessConfig();
				Set<IStage> stages = bpc.getStages();
				List<IStage> changedStages = new LinkedList<IStage>();
				// Stages whose start or end milestone id contains this uid are collected before
				// the old step is removed, then re-added afterwards. The new step reuses the same
				// uid, so those milestone references stay valid.
				String stepId = invokeStep.getUid().toString();
				for (IStage stage : stages) { 
					if (stage.getEndMilestoneId().contains(stepId) || stage.getStartMilestoneId().contains(stepId)) {
						changedStages.add(stage);
					}
				}
				
				// Copying happens before the swap because copyProperties reads the parent
				// container and uid from the old step while it is still attached.
				copyProperties(invokeStep, newInvokeStep);
				newInvokeStep.setInvokeType(value);
				// remove old invoke step and insert new one
				IContainer parentContainer = invokeStep.getParentContainer();
				invokeStep.getParentContainer().removeChild(invokeStep);
				parentContainer.addChild(newInvokeStep);
				for (IStage stage : changedStages) {
					bpc.addStage( stage);
					bpd.addStage(stage);
				}
			}
			catch (Exception e) {
				e.printStackTrace(System.out);
				// the swap did not complete, so the transitions go back to the old step
				for(ITransition trans : inboundTransitions) {
					invokeStep.getParentContainer().addTransition(trans);
				}
				for(ITransition trans : outboundTransitions) {
					invokeStep.getParentContainer().addTransition(trans);
				}
				return invokeStep;
			}
			// set the old transitions to point to the new invoke step
			for(ITransition trans : inboundTransitions) {
				trans.setTarget(newInvokeStep);
				newInvokeStep.getParentContainer().addTransition(trans);
			}
			for(ITransition trans : outboundTransitions) {
				trans.setSource(newInvokeStep);
				newInvokeStep.getParentContainer().addTransition(trans);
			}
			return newInvokeStep;
		} 
		catch(Exception e) {
			e.printStackTrace(System.out);
		}
		return newInvokeStep != null ? newInvokeStep : invokeStep;
	}


	/**
	 * Copies the properties of the old step to the new step
	 */
	private void copyProperties(IInvokeStep sourceStep, IInvokeStep targetStep) {

		((IStep)targetStep).setParentContainer(sourceStep.getParentContainer());
		targetStep.setUid(sourceStep.getUid());
		Point location = new Point();
		location.x = sourceStep.getLocation().x;
		location.y = sourceStep.getLocation().y;
		targetStep.setLocation(location);
		Dimension size = new Dimension();
		size.height = sourceStep.getSize().height;
		size.width = sourceStep.getSize().width;
		targetStep.setSize(size);
		
		if (sourceStep.getColor() != null) {
			IXmlColor sourceXmlColor = sourceStep.getColor();
			targetStep.setColor(sourceXmlColor);
		}
		
		if (sourceStep.getFontStyle() != null) {
			targetStep.setFontStyle(sourceStep.getFontStyle());
		}
		targetStep.setName(sourceStep.getName());
		targetStep.setLogicalServer(sourceStep.getLogicalServer());
		targetStep.setDescription(sourceStep.getDescription());
		
		// collect documentation properties
		if (sourceStep.getDocumentationProperties() != null) {
			List<IDocumentationProperty> docPropertyList = null;
			docPropertyList = new LinkedList<IDocumentationProperty>();
			for (Iterator<IDocumentationProperty> it = sourceStep.getDocumentationProperties().iterator(); it.hasNext(); ) {
				IDocumentationProperty docProperty = it.next();
				try {
					docPropertyList.add(docProperty);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			targetStep.setDocumentationProperties(docPropertyList);
		}
		
		// get business  KPIs
		for (IBusinessKPI kpi : sourceStep.getBusinessKPIList()) {
			targetStep.addBusinessKPI(kpi);
		}
		
		if (sourceStep.getOrnamentKey() != null && sourceStep.getOrnamentKey().trim().length() > 0) {
			targetStep.setOrnamentKey(sourceStep.getOrnamentKey());
		}
		byte[] customImage = sourceStep.getCustomOrnamentBytes();
		if (customImage != null && customImage.length > 0) {
			byte[] clonedImage = new byte[customImage.length]; 
			System.arraycopy(customImage,0,clonedImage,0,customImage.length); 
			targetStep.setCustomOrnamentBytes(clonedImage);
		}
		
		Map<String, IStep> srcEvents = sourceStep.getBoundaryEvents();
		Iterator<IStep> srcIStepIter = srcEvents.values().iterator();
		while (srcIStepIter.hasNext()) {
			IStep boundaryEvent = srcIStepIter.next();
			targetStep.addBoundaryEvent(boundaryEvent);
		}
	}
	
	
	
	/**
	 * True only for RECEIVE.
	 */
	private boolean isInvokeReceive(IInvokeStep.InvokeType type) {
		switch(type) {
		case RECEIVE : return true;			
		default: return false;
		}
	}
	/**
	 * True only for SEND.
	 */
	private boolean isInvokeSend(IInvokeStep.InvokeType type) {
		switch(type) {
		case SEND : return true;			
		default: return false;
		}
	}	
	
	/**
	 * False for SEND and RECEIVE. True for every other type, including EMPTY.
	 */
	private boolean isInvokeOnly(IInvokeStep.InvokeType type) {
		switch(type) {
		case RECEIVE : return false;
		case SEND : return false;
		default: return true;
		}		
	}
}
