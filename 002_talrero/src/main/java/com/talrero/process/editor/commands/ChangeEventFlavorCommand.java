/*
 * Swaps a process event for one of another flavor, or only changes its event type when the flavor
 * is unchanged. When the flavor changes, execute takes the old event's model from its edit part,
 * and resetEventOnEditPart detaches every transition, annotation flow and message flow. It then
 * builds a new step from the parent container's factory, copies geometry and properties onto it
 * with copyProperties, and swaps it into the container. Finally it reattaches the saved flows and
 * any boundary-event link. Afterwards the new model's edit part is read from the viewer registry
 * and exposed through getNewStepPart, and the command reports itself as not undoable.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;

public class ChangeEventFlavorCommand extends Command {

	/**
	 * Holds the event being changed; after a flavor change execute points it at the replacement
	 * event.
	 */
	IEvent eventStep = null;
	ProcessEditor processEditor = null;
	/**
	 * The constructor overwrites both defaults; copyProperties reads these fields, so the
	 * requested type and flavor, not the old event's, drive naming.
	 */
	IEvent.EventType eventType = IEvent.EventType.START;
	IEvent.EventFlavor eventFlavor = IEvent.EventFlavor.MESSAGE;
	IStep parentStep = null;
	AbstractStepPart stepPart = null;
	
	/**
	 * The boundary-event parent is looked up once here, while the event is still in its container.
	 */
	public ChangeEventFlavorCommand(IEvent eventStep, ProcessEditor processEditor, IEvent.EventFlavor flavor, IEvent.EventType eventType) {
		this.eventStep = eventStep;
		this.processEditor = processEditor;
		this.eventType = eventType;
		this.eventFlavor = flavor;
		this.parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
	}

	/**
	 * Null until execute runs; afterwards it is whatever the viewer's edit part registry holds for
	 * the current event model.
	 */
	public AbstractStepPart getNewStepPart() {
		return stepPart;
	}
	
	@Override
	public void execute() {
		IEvent.EventFlavor oldEventFlavor = this.eventStep.getEventFlavor();
		IEvent.EventFlavor newEventFlavor = this.eventFlavor;
		
		// Same flavor means the model object is kept and only its type changes, so the existing
		// edit part is still the right one.
		if (oldEventFlavor.equals(newEventFlavor)) {
			this.eventStep.setEventType(this.eventType);
			stepPart = (AbstractStepPart) processEditor.getViewer().getEditPartRegistry().get(this.eventStep);
		}
		else {
			Map<?, ?> registry = processEditor.getViewer().getEditPartRegistry();
			stepPart = (AbstractStepPart) registry.get(this.eventStep);
			// Hands over the edit part rather than the event, because resetEventOnEditPart reads
			// the model from the part.
			IEvent newStep = resetEventOnEditPart(stepPart, newEventFlavor);
			this.eventStep=newStep;
			// The registry is queried again because the old part belongs to the removed model; the
			// new model's part comes from the registry.
			stepPart = (AbstractStepPart) registry.get(newStep);
			// Only the flavor-change path marks the editor dirty here; the type-only path leaves
			// that to the model.
			processEditor.setDirty(true);
		}
	}
	
	public void undo() {
	}

	/**
	 * Returning false tells the GEF command stack this command cannot be undone, so the empty undo
	 * is never relied on.
	 */
	public boolean canUndo() {
		return false;
	}
	
	/**
	 * Rebuilds the event in fixed order: collect and detach flows, create and swap the step,
	 * restore the boundary link, then reattach flows with the new step as their endpoint.
	 */
	private IEvent resetEventOnEditPart(AbstractStepPart step, IEvent.EventFlavor flavor) {
		IEvent eventStep = (IEvent)step.getModel();
		IStep newStep = null;
		// Each relation is copied into its own list before removal, so removing from the container
		// never happens while iterating the step's own collection, and the same flow objects can
		// be reattached later.
		List<ITransition> inboundTransitions = new LinkedList<ITransition>();
		List<ITransition> outboundTransitions = new LinkedList<ITransition>();
		List<IMessageFlow> inboundMessageFlows = new LinkedList<IMessageFlow>();
		List<IMessageFlow> outboundMessageFlows = new LinkedList<IMessageFlow>();
		List<IAnnotationFlow> inboundAnnotationFlows = new LinkedList<IAnnotationFlow>();
		List<IAnnotationFlow> outboundAnnotationFlows = new LinkedList<IAnnotationFlow>();
		//
		//Collect and detach all associated transitions
		//
		try {
			// Each kind of relation is handled only when the old event implements the matching
			// source or target interface; otherwise its list stays empty.
			if (eventStep instanceof ITransitionTarget) {
				for (ITransition trans : ((ITransitionTarget)eventStep).getInboundTransitions()) {
					inboundTransitions.add(trans);
				}
				for (ITransition trans : inboundTransitions) {
					((ITransitionTarget)eventStep).getParentContainer().removeTransition(trans);
				}
			}
			if (eventStep instanceof ITransitionSource) {
				for (ITransition trans : ((ITransitionSource)eventStep).getOutboundTransitions()) {
					outboundTransitions.add(trans);
				}
				for (ITransition trans : outboundTransitions) {
					((ITransitionSource)eventStep).getParentContainer().removeTransition(trans);
				}
			}
			//
			//Collect and detach all associated annotation flows
			//
			if (eventStep instanceof IAnnotationFlowTarget) {
				for (IAnnotationFlow flow : ((IAnnotationFlowTarget)eventStep).listIncomingAnnotationFlows()) {
					inboundAnnotationFlows.add(flow);
				}
				for (IAnnotationFlow flow : inboundAnnotationFlows) {
					((IAnnotationFlowTarget)eventStep).getParentContainer().removeAnnotationFlow(flow);
				}
			}
			if (eventStep instanceof IAnnotationFlowSource) {
				for (IAnnotationFlow flow : ((IAnnotationFlowSource)eventStep).listOutgoingAnnotationFlows()) {
					outboundAnnotationFlows.add(flow);
				}
				for (IAnnotationFlow flow : outboundAnnotationFlows) {
					((IAnnotationFlowSource)eventStep).getParentContainer().removeAnnotationFlow(flow);
				}
			}
			//
			//Collect and detach all associated message flows
			//
			if (eventStep instanceof IMessageFlowTarget) {
				for (IMessageFlow flow : ((IMessageFlowTarget)eventStep).listIncomingMessageFlows()) {
					inboundMessageFlows.add(flow);
				}
				// Message flows are removed from the whole business process diagram rather than
				// the parent container, and they are added back there later.
				for (IMessageFlow flow : inboundMessageFlows) {
					((IMessageFlowTarget)eventStep).getParentContainer().getBusinessProcessDiagram().removeMessageFlow(flow);
				}
			}
			if (eventStep instanceof IMessageFlowSource) {
				for (IMessageFlow flow : ((IMessageFlowSource)eventStep).listOutgoingMessageFlows()) {
					outboundMessageFlows.add(flow);
				}
				for (IMessageFlow flow : outboundMessageFlows) {
					((IMessageFlowSource)eventStep).getParentContainer().getBusinessProcessDiagram().removeMessageFlow(flow);
				}
			}
			
			//
			//Remove existing event and create a new one
			//
			if (IEvent.EventFlavor.fromString(flavor.toString()).equals(IEvent.EventFlavor.NONE)) {
				try {
					newStep = ((IStep)eventStep).getParentContainer().getBpdFactory().newNoneStartEventStep();
					copyProperties((IStep)eventStep, newStep);
					if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) {
						((IEvent)newStep).setEventType(IEvent.EventType.INTERMEDIATE_THROW);
					}
					else {
						((IEvent)newStep).setEventType(eventType);
					}
					((IEvent)newStep).setEventFlavor(flavor);
					// The container is captured before removeChild, so addChild still has it even
					// if removal detaches the old step from its parent.
					IContainer parentContainer = ((IStep)eventStep).getParentContainer();
					((IStep)eventStep).getParentContainer().removeChild((IStep)eventStep);
					parentContainer.addChild(newStep);
					
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			else if (IEvent.EventFlavor.fromString(flavor.toString()).equals(IEvent.EventFlavor.MESSAGE)) {
				try {
					newStep = ((IStep)eventStep).getParentContainer().getBpdFactory().newReceiveStep();
					copyProperties((IStep)eventStep, newStep);
					// For a message flavor, an interrupting boundary event on an invoke step of
					// type RULE, TASK or REFPROCESS becomes non-interrupting. For example, an
					// interrupting boundary on a TASK yields
					// INTERMEDIATE_BOUNDARY_NONINTERRUPTING, while any other parent gets the
					// requested type.
					if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) {
						IStep parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
						if (parentStep != null && parentStep instanceof IInvokeStep && (((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.RULE) || ((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.TASK) || ((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS))) {
							((IEvent)newStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
						}
						else {
							((IEvent)newStep).setEventType(eventType);
						}
					}
					else {
						((IEvent)newStep).setEventType(eventType);
					}
					((IEvent)newStep).setEventFlavor(flavor);
					IContainer parentContainer = ((IStep)eventStep).getParentContainer();
					((IStep)eventStep).getParentContainer().removeChild((IStep)eventStep);
					parentContainer.addChild(newStep);
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			else if (IEvent.EventFlavor.fromString(flavor.toString()).equals(IEvent.EventFlavor.SIGNAL)) {
				try {
					newStep = ((IStep)eventStep).getParentContainer().getBpdFactory().newSignalEventStep();
					copyProperties((IStep)eventStep, newStep);
					// Signal events follow the same rule as message events: interrupting
					// boundaries on RULE, TASK or REFPROCESS invoke steps become non-interrupting.
					if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) {
						IStep parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
						if (parentStep != null && parentStep instanceof IInvokeStep && (((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.RULE) || ((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.TASK) || ((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS))) {
							((IEvent)newStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
						}
						else {
							((IEvent)newStep).setEventType(eventType);
						}
					}
					else {
						((IEvent)newStep).setEventType(eventType);
					}
					((IEvent)newStep).setEventFlavor(flavor);
					IContainer parentContainer = ((IStep)eventStep).getParentContainer();
					((IStep)eventStep).getParentContainer().removeChild((IStep)eventStep);
					parentContainer.addChild(newStep);
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			else if (IEvent.EventFlavor.fromString(flavor.toString()).equals(IEvent.EventFlavor.ERROR)) {
				try {
					
					newStep = ((IStep)eventStep).getParentContainer().getBpdFactory().newErrorEventStep();
					copyProperties((IStep)eventStep, newStep);
					// Error events go the other way: a non-interrupting boundary event is turned
					// into an interrupting one, and every other old type takes the requested type.
					if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
						((IEvent)newStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
					}
					else {
						((IEvent)newStep).setEventType(eventType);
					}
					((IEvent)newStep).setEventFlavor(flavor);
					IContainer parentContainer = ((IStep)eventStep).getParentContainer();
					((IStep)eventStep).getParentContainer().removeChild((IStep)eventStep);
					parentContainer.addChild(newStep);
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			else if (IEvent.EventFlavor.fromString(flavor.toString()).equals(IEvent.EventFlavor.TERMINATE)) {
				try {
					
					newStep = ((IStep)eventStep).getParentContainer().getBpdFactory().newTerminateStep();
					// Terminate events take the requested type with no adjustment.
					copyProperties((IStep)eventStep, newStep);
					((IEvent)newStep).setEventType(eventType);
					((IEvent)newStep).setEventFlavor(flavor);
					IContainer parentContainer = ((IStep)eventStep).getParentContainer();
					((IStep)eventStep).getParentContainer().removeChild((IStep)eventStep);
					parentContainer.addChild(newStep);
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			else if (IEvent.EventFlavor.fromString(flavor.toString()).equals(IEvent.EventFlavor.TIMER)) {
				try {
					
					newStep = ((IStep)eventStep).getParentContainer().getBpdFactory().newTimerEventStep();
					copyProperties((IStep)eventStep, newStep);
					// Timer events differ from message and signal events: only RULE and REFPROCESS
					// parents force non-interrupting, so an interrupting timer on a TASK keeps the
					// requested type.
					if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) {
						IStep parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
						if (parentStep != null && parentStep instanceof IInvokeStep && (((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.RULE) || ((IInvokeStep)parentStep).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS))) {
							((IEvent)newStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
						}
						else {
							((IEvent)newStep).setEventType(eventType);
						}
					}
					else {
						((IEvent)newStep).setEventType(eventType);
					}
					((IEvent)newStep).setEventFlavor(flavor);
					IContainer parentContainer = ((IStep)eventStep).getParentContainer();
					((IStep)eventStep).getParentContainer().removeChild((IStep)eventStep);
					parentContainer.addChild(newStep);
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}

			// The old event's type decides whether the new step is registered as a boundary event
			// of the old event's parent step.
			if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || 
					eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
				IStep parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
				if (parentStep != null) {
					parentStep.addBoundaryEvent(newStep);
				}
			}
			//Re-add inbound associations to new event
			for (ITransition trans : inboundTransitions) {
				// The same transition objects are reused with their endpoint moved to the new
				// step, so the far end and transition properties stay as they were.
				trans.setTarget(newStep);
				newStep.getParentContainer().addTransition(trans);
			}
			//Re-add outbound associations from new event
			for (ITransition trans : outboundTransitions) {
				trans.setSource(newStep);
				newStep.getParentContainer().addTransition(trans);
			}
			//Re-add inbound associations to new event
			for (IAnnotationFlow flow : inboundAnnotationFlows) {
				flow.setTarget(newStep);
				newStep.getParentContainer().addAnnotationFlow(flow);
			}
			//Re-add outbound associations from new event
			for (IAnnotationFlow flow : outboundAnnotationFlows) {
				flow.setSource(newStep);
				newStep.getParentContainer().addAnnotationFlow(flow);
			}
			//Re-add inbound associations to new event
			for (IMessageFlow flow : inboundMessageFlows) {
				// A message flow is restored only if the new step accepts that role; otherwise it
				// stays removed from the diagram.
				if (newStep instanceof IMessageFlowTarget) {
					flow.setTarget(newStep);
					newStep.getParentContainer().getBusinessProcessDiagram().addMessageFlow(flow);
				}
			}
			//Re-add outbound associations from new event
			for (IMessageFlow flow : outboundMessageFlows) {
				if (newStep instanceof IMessageFlowSource) {
					flow.setSource(newStep);
					newStep.getParentContainer().getBusinessProcessDiagram().addMessageFlow(flow);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}
		// Stays null when the flavor matches none of the branches.
		return (IEvent) newStep;
	}
	
	
	
	/**
	 * Copies identity, geometry, styling, name, server, description, documentation and KPIs so the
	 * replacement sits in the same place and keeps the same uid.
	 */
	private void copyProperties(IStep sourceStep, IStep targetStep) {

		targetStep.setParentContainer(sourceStep.getParentContainer());
		targetStep.setUid(sourceStep.getUid());
		// Fresh Point and Dimension objects are filled from the source's values, so the old and
		// new steps do not share geometry instances.
		Point location = new Point();
		location.x = sourceStep.getLocation().x;
		location.y = sourceStep.getLocation().y;
		targetStep.setLocation(location);
		Dimension size = new Dimension();
		size.height = sourceStep.getSize().height;
		size.width = sourceStep.getSize().width;
		targetStep.setSize(size);
		
		// Color and font style are copied only when set, so a null on the source leaves the new
		// step's own default.
		if (sourceStep.getColor() != null) {
			IXmlColor sourceXmlColor = sourceStep.getColor();
			targetStep.setColor(sourceXmlColor);
		}
		
		if (sourceStep.getFontStyle() != null) {
			targetStep.setFontStyle(sourceStep.getFontStyle());
		}
		
		// Non-boundary events keep their old name. For boundary types the name is replaced only
		// when event and gateway labels are shown, using a diagram-unique default per flavor. NONE
		// and TERMINATE boundary events get neither and keep the factory's name.
		if (!eventType.equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) && !eventType.equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
			targetStep.setName(sourceStep.getName());
		}
		else {
			//Don't replace default label for boundary events if event gateway labels are hidden
			if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
				if (eventFlavor.equals(IEvent.EventFlavor.TIMER)) {
					// uniqueDefaultName is given the whole diagram, so the generated label does
					// not clash with existing names there.
					targetStep.setName(BpdUtil.uniqueDefaultName(processEditor.getBusinessProcessDiagram(), Messages.getString("ChangeEventFlavorAction.timerEvent")));
				}
				else if (eventFlavor.equals(IEvent.EventFlavor.MESSAGE)) {
					targetStep.setName(BpdUtil.uniqueDefaultName(processEditor.getBusinessProcessDiagram(), Messages.getString("ChangeEventFlavorAction.messageEvent")));
				}
				else if (eventFlavor.equals(IEvent.EventFlavor.SIGNAL)) {
					targetStep.setName(BpdUtil.uniqueDefaultName(processEditor.getBusinessProcessDiagram(), Messages.getString("ChangeEventFlavorAction.signalEvent")));
				}
				else if (eventFlavor.equals(IEvent.EventFlavor.ERROR)) {
					targetStep.setName(BpdUtil.uniqueDefaultName(processEditor.getBusinessProcessDiagram(), Messages.getString("ChangeEventFlavorAction.errorEvent")));
				}
			}
		}
		
		targetStep.setLogicalServer(sourceStep.getLogicalServer());
		targetStep.setDescription(sourceStep.getDescription());
		// The documentation properties are collected into a new list that is set on targetStep.
		if (sourceStep.getDocumentationProperties() != null) {
			List<IDocumentationProperty> docPropertyList = null;
			docPropertyList = new LinkedList<IDocumentationProperty>();
			Iterator<IDocumentationProperty> it = sourceStep.getDocumentationProperties().iterator();
			while (it.hasNext()) {
				IDocumentationProperty docProperty = it.next();
				try {
					docPropertyList.add(docProperty);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			targetStep.setDocumentationProperties(docPropertyList);
		}
		// KPIs are added one at a time, sharing the source's KPI objects with the new step.
		for (IBusinessKPI kpi : sourceStep.getBusinessKPIList()) {
			targetStep.addBusinessKPI(kpi);
		}
	}
}
