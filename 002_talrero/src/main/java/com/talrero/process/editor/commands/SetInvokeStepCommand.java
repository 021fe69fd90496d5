package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.Messages;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Changes the invoke type of a step, replacing the model node with a receive, send or plain invoke
 * node when the kind changes. Not undoable.
 */
public class SetInvokeStepCommand extends Command {
	
	private IInvokeStep sourceStep;
	private IInvokeStep targetStep;
	private InvokeStepPart stepPart;
	
    public boolean canUndo() {
        return false;
    }
	
	public IInvokeStep getSourceStep() {
		return sourceStep;
	}
	public void setSourceStep(IInvokeStep sourceStep) {
		this.sourceStep = sourceStep;
	}
	public IInvokeStep getTargetStep() {
		return targetStep;
	}
	public void setTargetStep(IInvokeStep targetStep) {
		this.targetStep = targetStep;
	}
	

	public InvokeStepPart getStepPart() {
		return stepPart;
	}

	public void setStepPart(InvokeStepPart stepPart) {
		this.stepPart = stepPart;
	}

	/**
	 * Does nothing if canExecute refuses; boundary events are cleaned before the type branches
	 * run.
	 */
	public void execute() {
		if (!canExecute()) {
			return;
		}

		IInvokeStep.InvokeType localTarget = targetStep.getInvokeType();
		IInvokeStep.InvokeType localSource = sourceStep.getInvokeType();
		IInvokeStep newStep=null;
		clearBoundaryEvents();
		//determine start and end state.
		if ((!isInvokeReceive(localTarget)) && 
		     isInvokeReceive(localSource)){

			newStep = resetInvokeModelOnEditPart(targetStep,localSource);
		}
		else if ((!isInvokeSend(localTarget)) && 
			    isInvokeSend(localSource)){

			newStep = resetInvokeModelOnEditPart(targetStep,localSource);
		}
		else if (((isInvokeSend(localTarget)) || 
			     (isInvokeReceive(localTarget)))&&
			     (isInvokeOnly(localSource))){

			// Only this branch rebinds the edit part to the new model; the receive and send
			// branches leave it pointing at the replaced node.
			newStep = resetInvokeModelOnEditPart(targetStep,localSource);

			stepPart.setModel(newStep);
		}
		else if (!isInvokeOnly(localTarget) || !isInvokeOnly(localSource)){
			return;
		}
		else if ((isInvokeOnly(localTarget))&&
		         	 isInvokeOnly(localSource)){	    	 		    	 
			// Both types are plain invokes, so the existing node is reconfigured in place instead
			// of replaced.
			targetStep.reconfigure(sourceStep);
		}
	}

	
	//Specifics to validate  source before proceeding 
	public boolean canExecute(){
		/* a step that is not a referenced process cannot be
		 * converted into a referenced process step
		 */
		if (!targetStep.getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS) && 
				sourceStep.getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)){
			return false;
		}
		return true;
	}
/**
	 * Method for cleaning up the Events invoke step contains, depending on the invoke type set  
	 */
	private void clearBoundaryEvents() {
		// Ensures the warning dialog appears at most once per call, even across both loops.
		boolean showWarning = true;
		//If sourceStep is NOT a invoke step, do not process.
 		if (!(sourceStep instanceof IInvokeStep)){
			return;
 		}
 		
 		IInvokeStep invokeStep = sourceStep;
 		
 		//Delete all boundary events of step, if the Invoke type has been set to 'Manual'
 		if(invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)){
			// Events are removed while iterating over values() of the same map; this relies on
			// getBoundaryEvents returning a collection that tolerates that.
			for (IStep eventStep : invokeStep.getBoundaryEvents().values()) {
				if(showWarning){
					showWarning = false;
					//Display the Warning message that boundary events will not be supported for the Manual type of Invoke Step, hence they are being deleted
					MessageDialog.openWarning(
			                Display.getDefault().getActiveShell(),
			                Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
			                Messages.getString("InvokeTypePropertySection.NoEventsOnManual"));
				}
				invokeStep.deleteBoundaryEvent(eventStep);
				eventStep.getParentContainer().removeChild(eventStep);
			}
		}
 		
 		if(invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.RULE)){
 			//Iterate through the boundary events
			for (IStep eventStep : invokeStep.getBoundaryEvents().values()) {
				// Only interrupting events are changed; non-interrupting ones stay as they are.
				if(((IEvent)eventStep).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)){
					//Display the Warning message that interrupting events will not be supported for the Rule type of Invoke Step, hence they are being converted to
					//non-interrupting event types
					if(showWarning){
						showWarning = false;
				    	MessageDialog.openWarning(
				                Display.getDefault().getActiveShell(),
				                Messages.getString("InvokeTypePropertySection.windowTitle.Warning"),
		                        Messages.getString("InvokeTypePropertySection.NoInterruptingOnRule"));
					}
					((IEvent)eventStep).setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
		        }
			}
 		}
	}
	/**
	 * 
	 * @param sStep:Source Invoke Step
	 * @param value : New InvokeType Value
	 */
	private IInvokeStep resetInvokeModelOnEditPart(IInvokeStep sStep, IInvokeStep.InvokeType value) {
		// Returns null if the node could not be created; transitions have been removed by then and
		// reattaching them to null fails inside the outer catch.
		IInvokeStep newStep = null;
		List<ITransition> inboundTransitions = new LinkedList<ITransition>();
		List<ITransition> outboundTransitions = new LinkedList<ITransition>();

		try {
			//save inbound and outbound transitions
			for(ITransition trans : sStep.getInboundTransitions()) {
				inboundTransitions.add(trans);
			}
			for(ITransition trans : sStep.getOutboundTransitions()) {
				outboundTransitions.add(trans);
			}

			//delete transitions
			for(ITransition trans : inboundTransitions) {
				sStep.getParentContainer().removeTransition(trans);
			}
			for(ITransition trans : outboundTransitions) {
				sStep.getParentContainer().removeTransition(trans);
			}

			//replace node
			if (IInvokeStep.InvokeType.fromString(value.toString()).equals(IInvokeStep.InvokeType.RECEIVE)){
				// switching to Receive type
				try{
					// The parent container is taken before removeChild, since removal may clear
					// the step's parent link.
					newStep = sStep.getParentContainer().getBpdFactory().newInvokeReceiveStep();
					copyProperties(sStep, newStep);
					newStep.setInvokeType(value);
					IContainer parentContainer = sStep.getParentContainer();
				   sStep.getParentContainer().removeChild((IStep)sStep);
				   parentContainer.addChild((IStep)(newStep));
				}catch (Exception e){
					e.printStackTrace(System.out);
				}
			}
			else if (IInvokeStep.InvokeType.fromString(value.toString()).equals(IInvokeStep.InvokeType.SEND)){
				//switching to Send type
				try {
					newStep = sStep.getParentContainer().getBpdFactory().newInvokeSendStep();
					copyProperties(sStep, newStep);
					newStep.setInvokeType(value);
					IContainer parentContainer = sStep.getParentContainer();
					sStep.getParentContainer().removeChild((IStep)sStep);
					parentContainer.addChild((IStep)(newStep));

				}catch (Exception e){
					e.printStackTrace(System.out);
				}
			}
			else {
				//In all other cases , set to a Invoke Step.
			   try {
				   newStep = sStep.getParentContainer().getBpdFactory().newInvokeStep();
				   copyProperties(sStep, newStep);
					newStep.setInvokeType(value);
					IContainer parentContainer = sStep.getParentContainer();
				   sStep.getParentContainer().removeChild((IStep)sStep);
				   parentContainer.addChild((IStep)(newStep));
			   }catch (Exception e){
				   e.printStackTrace(System.out);
			   }
			}

			//attach transitions back to model
			for(ITransition trans : inboundTransitions) {
				// Each transition keeps its other end and only swaps this end to the new node.
				trans.setTarget(newStep);
				newStep.getParentContainer().addTransition(trans);
			}
			for(ITransition trans : outboundTransitions) {
				trans.setSource(newStep);
				newStep.getParentContainer().addTransition(trans);
			}
			
			return newStep;
		}catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
		return newStep;
	}



	/**
	 * Copy properties from source node to target node.
	 * 
	 */

	private void copyProperties(IInvokeStep sourceStep, IInvokeStep targetStep) {
		// copy parent container
		((IStep)targetStep).setParentContainer(sourceStep.getParentContainer());

		// copy uid
		targetStep.setUid(sourceStep.getUid());
		// copy location
		com.softwareag.process.common.geometry.Point location=new Point();
		// Location and size are copied into new objects so the two steps do not share geometry
		// instances.
		location.x=sourceStep.getLocation().x;
		location.y=sourceStep.getLocation().y;
		targetStep.setLocation(location);

		// copy size
		com.softwareag.process.common.geometry.Dimension size = new Dimension();
		size.height = sourceStep.getSize().height;
		size.width = sourceStep.getSize().width;

		targetStep.setSize(size);

		// copy color
		if (sourceStep.getColor() != null) {
			IXmlColor sourceXmlColor = sourceStep.getColor();
			targetStep.setColor(sourceXmlColor);	
		}

		// copy fontStyle
		if (sourceStep.getFontStyle() != null) {
			targetStep.setFontStyle(sourceStep.getFontStyle());
		}

		// copy name
		targetStep.setName(sourceStep.getName());

		// copy logical server name
		targetStep.setLogicalServer(sourceStep.getLogicalServer());

		// copy description
		targetStep.setDescription(sourceStep.getDescription());
		
		// collect documentation properties
		if (sourceStep.getDocumentationProperties() != null) {
			List<IDocumentationProperty> docPropertyList = null;
			docPropertyList = new LinkedList();
			Iterator<IDocumentationProperty> it=sourceStep.getDocumentationProperties().iterator();
			while(it.hasNext()) {
				IDocumentationProperty docProperty = it.next();
				try {
					docPropertyList.add(docProperty);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			targetStep.setDocumentationProperties(docPropertyList);
		}
		
		for (IBusinessKPI kpi : sourceStep.getBusinessKPIList()) {
			targetStep.addBusinessKPI(kpi);
		}
		
		//copy the ornament
		if (sourceStep.getOrnamentKey() != null && sourceStep.getOrnamentKey().trim().length() > 0)
			targetStep.setOrnamentKey(sourceStep.getOrnamentKey());
		
		//copy the custom ornament, if any
		byte[] customImage = sourceStep.getCustomOrnamentBytes();
		
		if (customImage != null && customImage.length > 0) {
			// The image bytes are copied so that the new step does not share the array with the
			// old one.
			byte[] clonedImage = new byte[customImage.length];
			System.arraycopy(customImage, 0, clonedImage, 0, customImage.length);
			targetStep.setCustomOrnamentBytes(clonedImage);
		}
	}

	private boolean isInvokeReceive(IInvokeStep.InvokeType type) {
		switch (type) {
		case RECEIVE:
			return true;
			
		default:	
			return false;	
		}
	}

	private boolean isInvokeSend(IInvokeStep.InvokeType type) {
		switch (type) {
			
		case SEND: 			
			return true;
			
		default:
			return false;
		}
	}

	private boolean isInvokeOnly(IInvokeStep.InvokeType type) {
		switch (type) {
			
		// Every type except RECEIVE and SEND counts as a plain invoke, including MANUAL, RULE and
		// REFPROCESS.
		case RECEIVE: 
		case SEND:
			return false;
		default:
			return true;
		}
	}
}
