/*
 * Edit part for error event steps. It picks the SVG symbol and the palette icon from the step's
 * event type, builds the tooltip from that type, and draws no center image. EventStepEditPart
 * builds the figure from getImageUri and getOrnamentImage, and calls getImageUri again whenever
 * the model's eventType property changes.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;

public class ErrorEventStepEditPart extends EventStepEditPart {

    /**
     * Constructor
     * 
     * @param bpdFactory
     *            IBpdFactory instance
     */
    public ErrorEventStepEditPart(IBpdFactory bpdFactory) {
        super(bpdFactory);
    }

    @Override
    protected void createEditPolicies() {
        // The superclass policies are installed first. In GEF, installing a policy under a role
        // that already has one replaces it, so these two override any selection feedback or layout
        // policy the superclass set.
        super.createEditPolicies();
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
    }

    @Override
    public Object getAdapter(Class adapter) {
        return super.getAdapter(adapter);
    }

    /**
     * Gets the stepType icon to be shown in the parent figure from event type
     * 
     * @see com.talrero.process.editor.figures.AbstractStepPart#getStepTypeIcon()
     */
    @Override
    public Image getStepTypeIcon() {
        // The cast relies on the model being an IErrorEventStep, which is what
        // FigureProcessPartFactory pairs with this part. Any event type not listed falls through
        // to the interrupting boundary icon below.
        switch (((IErrorEventStep) getStepModel()).getEventType()) {
        case INTERMEDIATE_BOUNDARY_INTERRUPTING:
            return ProcessEditorPlugin.getDefault().getImage(
                    "palette_error_boundary_interrupting_16x16.png");
        case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
            return ProcessEditorPlugin.getDefault().getImage(
                    "palette_error_boundary_interrupting_16x16.png");
        case END:
            return ProcessEditorPlugin.getDefault().getImage("palette_error_end_16x16.png");
        default:
        }
        return ProcessEditorPlugin.getDefault().getImage("palette_error_boundary_interrupting_16x16.png");
    }

    /**
     * Gets the image to be shown in the center of the event step symbol
     * 
     * @see com.talrero.process.editor.figures.EventStepEditPart#getCenterImage()
     */
    @Override
    protected Image getCenterImage() {
        // With null here, getOrnamentImage returns null when the step has neither a known ornament
        // key nor custom ornament bytes, and EventStepImageFigure then skips drawing a center
        // image.
        return null;
    }
    
    @Override
    protected String getImageUri() {
        // Unlisted event types fall back to the red end symbol, the same as END.
        switch (((IErrorEventStep) getStepModel()).getEventType()) {
        case INTERMEDIATE_BOUNDARY_INTERRUPTING:
            return "Event_Error_Bound_Interupt_OrangeDblLineSolidBolt.svg";
        case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
            return "Event_NonInterupt_ErrorBoundary_Orange_DblDot_38.svg";
        case END:
            return "Event_Error_End_RedBolt_38.svg";
        default:
        }
        return "Event_Error_End_RedBolt_38.svg";
    }


    /**
     * Gets the String to be shown in the tooltip of the stepType 
     * from the Event type
     * 
     * @see com.talrero.process.editor.figures.AbstractStepPart#getStepTypeTooltipString()
     */
    @Override
    public String getStepTypeTooltipString() {
        // The tooltip is the event type's toString, a space, then the localized default error
        // label.
        return new StringBuilder(((IEvent) getStepModel()).getEventType().toString()).append(" ").append(Messages.getString("ErrorEventFactory.defaultLabel")).toString();
    }
    
    @Override
    public ImageFigure getOrnamentFigure() {
    	return null;
    }

}
