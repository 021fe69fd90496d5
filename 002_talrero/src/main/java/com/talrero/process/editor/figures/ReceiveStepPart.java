/*
 * Edit part that shows a receive step on the diagram canvas, choosing its palette icon and canvas
 * image from the step's event type. It adds container, layout and selection-feedback policies on
 * top of those from EventStepEditPart. It also serves a StartStepPropertySource to the properties
 * view. After the superclass handles a property change, a change to isStartStep also triggers a
 * position refresh.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.EventStepImageFigure.Position;
import com.talrero.process.editor.policies.ReceiveStepContainerEditPolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.StartStepPropertySource;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IReceiveStep;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

public class ReceiveStepPart extends EventStepEditPart {

	public ReceiveStepPart(IBpdFactory factory) {
		super(factory);
	}

	@Override
	protected void createEditPolicies() {
		// Superclass policies are installed first, so the three roles set here replace any the
		// superclass put in the same roles.
		super.createEditPolicies();
		installEditPolicy(EditPolicy.CONTAINER_ROLE,
				new ReceiveStepContainerEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new StepHighlightEditPolicy());
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class) {
			// A new property source is built on each request, wrapping the current step model.
			return new StartStepPropertySource(getStepModel());
		}
		return super.getAdapter(adapter);
	}

	@Override
	public Image getStepTypeIcon() {
		// The cast assumes the model is an IReceiveStep. Catch events and interrupting boundary
		// events share one icon, and any event type without a case falls through to the start
		// icon.
		switch (((IReceiveStep) getStepModel()).getEventType()) {
		case START:
			return ProcessEditorPlugin.getDefault().getImage("palette_start_message_event_16x16.png"); //$NON-NLS-1$
		case INTERMEDIATE_CATCH:
			return ProcessEditorPlugin.getDefault().getImage("16.intermediate.event.png"); //$NON-NLS-1$
		case INTERMEDIATE_THROW:	
				return ProcessEditorPlugin.getDefault().getImage("palette_intermediate_throw_message_event_16x16.png"); //$NON-NLS-1$
		case INTERMEDIATE_BOUNDARY_INTERRUPTING:
			return ProcessEditorPlugin.getDefault().getImage("16.intermediate.event.png"); //$NON-NLS-1$
		case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
			return ProcessEditorPlugin.getDefault().getImage("Boundary_Non-Inter_Msg_Event_16x16.png"); //$NON-NLS-1$
		case END:
			return ProcessEditorPlugin.getDefault().getImage("palette_end_message_event_16x16.png"); //$NON-NLS-1$
		default:
			break;
		}
		return ProcessEditorPlugin.getDefault().getImage("palette_start_message_event_16x16.png"); //$NON-NLS-1$
	}

	@Override
	protected Image getCenterImage() {
		return null;
	}

	@Override
	protected String getImageUri() {
		
		// Same mapping as getStepTypeIcon but to SVG names: catch and interrupting boundary events
		// again share one image, and unlisted types fall back to the start image.
		switch (((IReceiveStep) getStepModel()).getEventType()) {
		case START:
			return "Event_Start_Msg_GreenEnv_38.svg"; //$NON-NLS-1$
		case INTERMEDIATE_CATCH:
			return "Event_Int_CatchMsg_OrangeDblLineEnv_38.svg"; //$NON-NLS-1$
		case INTERMEDIATE_THROW:	
				return "Event_IntThrow_Msg_OrangeDlbLineEnv_38.svg"; //$NON-NLS-1$
		case INTERMEDIATE_BOUNDARY_INTERRUPTING:
			return "Event_Int_CatchMsg_OrangeDblLineEnv_38.svg"; //$NON-NLS-1$
		case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
			return "Event_Bound_NonInterupt_Msg_OrangeDblDotEnv_38.svg"; //$NON-NLS-1$
		case END:
			return "Event_End_Msg_RedEnv_38.svg"; //$NON-NLS-1$
		default:
			break;
		}
		return "Event_Start_Msg_GreenEnv_38.svg"; //$NON-NLS-1$
		
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The superclass handles every event first; after that, only isStartStep adds work here.
		super.propertyChange(evt);
		if (evt.getPropertyName().equals("isStartStep")) { //$NON-NLS-1$
			refreshPosition();
		} else if (evt.getPropertyName().equals("stepLock")) { //$NON-NLS-1$
			// lock changes need no update here
		}
	}

	@Override
	protected Position calculatePosition() {
		// Returns the superclass position unchanged.
		Position position = super.calculatePosition();
		
		IReceiveStep model = (IReceiveStep) getModel();
		
		return position;
	}

	@Override
	public String getStepTypeTooltipString() {
		// Built from the event type's toString plus the localized receive label, e.g. START
		// followed by a space and that label.
		return ((IEvent) getStepModel()).getEventType().toString() + " " //$NON-NLS-1$
				+ Messages.getString("ReceiveStepFactory.receive"); //$NON-NLS-1$
	}

	@Override
	public ImageFigure getOrnamentFigure() {
		return null;
	}
}
