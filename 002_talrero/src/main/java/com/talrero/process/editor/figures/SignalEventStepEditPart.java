/*
 * Edit part for signal event steps in the process diagram. It adds container, layout and selection
 * feedback policies on top of those inherited from EventStepEditPart, and serves the property
 * sheet through a StartStepPropertySource. Both the 16x16 palette icon and the SVG image name are
 * chosen by switching on the event type of the step model, read as an IReceiveStep. A change to
 * the "isStartStep" property moves the figure, and the part supplies no ornament figure.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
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

public class SignalEventStepEditPart extends EventStepEditPart {
    public SignalEventStepEditPart(IBpdFactory factory) {
        super(factory);
    }

    @Override
    protected void createEditPolicies() {
        // The superclass policies are installed first. GEF keeps one policy per role, so the three
        // installs below replace any inherited policy in the container, layout and selection
        // feedback roles.
        super.createEditPolicies();

        // add policies
        installEditPolicy(EditPolicy.CONTAINER_ROLE,
                new ReceiveStepContainerEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE,
                new StepLayoutEditPolicy());
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
                new StepHighlightEditPolicy());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Object getAdapter(Class adapter) {
        // A new property source is built on every request, so the property sheet always wraps the
        // current step model.
        if (adapter == IPropertySource.class) {
            return new StartStepPropertySource(getStepModel());
        }

        return super.getAdapter(adapter);
    }

    @Override
    public Image getStepTypeIcon() {
        // The step model must be an IReceiveStep, or the cast throws. Event types not listed here
        // fall to the default branch and get the same icon as START.
        switch (((IReceiveStep)getStepModel()).getEventType()) {
        case START:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage(
                            "palette_signal_start_topLevel_16x16.png"); //$NON-NLS-1$
        case INTERMEDIATE_CATCH:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage(
                            "palette_signal_intermediate_throwing_16x16.png"); //$NON-NLS-1$
        case INTERMEDIATE_THROW:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage(
                            "palette_signal_intermediate_throwing_16x16.png"); //$NON-NLS-1$
        case INTERMEDIATE_BOUNDARY_INTERRUPTING:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage("23.boundary.interrupt.signal.png"); //$NON-NLS-1$
        case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage("23.boundary.noninterrupt.signal.png"); //$NON-NLS-1$
        case END:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage(
                            "palette_signal_end_16x16.png"); //$NON-NLS-1$
        default:
            return ProcessEditorPlugin
                    .getDefault()
                    .getImage(
                            "palette_signal_start_topLevel_16x16.png"); //$NON-NLS-1$                    
        }
    }

    protected Image getCenterImage() {
        return null;
    }

    /**
     * Maps the event type to the name of a 38-pixel SVG image. As with the icon, any unlisted type
     * gets the START image.
     */
    protected String getImageUri() {
        switch ( ((IReceiveStep)getStepModel()).getEventType() ) {
            case START:
                return "Event_Signal_Start_Top_Level_GreenTri_38.svg"; //$NON-NLS-1$
            case INTERMEDIATE_CATCH:
                return "Event_IntBound_Interupt_OrangeDblLineTri_38.svg"; //$NON-NLS-1$
            case INTERMEDIATE_THROW:
                return "Event_Signal_Int_Throw_OrangeDblLineTri_38.svg"; //$NON-NLS-1$
            case INTERMEDIATE_BOUNDARY_INTERRUPTING:
                return "Event_IntBound_Interupt_OrangeDblLineTri_38.svg"; //$NON-NLS-1$
            case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
                return "Event_Signal_Int_Bound_NonInterupt_OrangeDblDotTri_38.svg"; //$NON-NLS-1$
            case END:
                return "Event_Signal_End_RedTri_38.svg"; //$NON-NLS-1$
            default:
                return "Event_Signal_Start_Top_Level_GreenTri_38.svg"; //$NON-NLS-1$
        }
    }

    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The superclass handles the event first. This method then only reacts to two property
        // names.
        super.propertyChange(evt);

        // When a step turns into a start step or stops being one, its place in the diagram is
        // recomputed.
        if (evt.getPropertyName().equals("isStartStep")) { //$NON-NLS-1$
            refreshPosition();
        } else if (evt.getPropertyName().equals("stepLock")) { //$NON-NLS-1$
        }
    }
    
    @Override
    protected EventStepImageFigure.Position calculatePosition() {
        // The superclass result is returned unchanged.
        EventStepImageFigure.Position pos = super.calculatePosition();

        IReceiveStep step = (IReceiveStep)getModel();

        return pos;
    }    
    
    @Override
    public String getStepTypeTooltipString() {
        // The tooltip is the event type's text, a space, then the localized default signal label.
        return ((IEvent) getStepModel()).getEventType().toString() + " " //$NON-NLS-1$
                + Messages.getString("SignalEventFactory.defaultLabel"); //$NON-NLS-1$
    }

	/**
	 * Signal event steps draw no ornament beside their figure.
	 */
	@Override
	public ImageFigure getOrnamentFigure() {
		return null;
	}
}
