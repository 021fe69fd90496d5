/*
 * Edit part for none-type event steps. It chooses the palette icon and SVG image from the model's
 * event type and falls back to the start images for any type other than intermediate throw and
 * end. It adds highlight and layout policies on top of the inherited ones and hands property views
 * a NoneEventStepPropertySource. A change to "isStartStep" refreshes the step's position after the
 * superclass has handled the event. It has no centre image and no ornament.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.NoneEventStepPropertySource;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.INoneEventStep;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

public class NoneEventStepEditPart extends EventStepEditPart {

    public NoneEventStepEditPart(IBpdFactory factory) {
        super(factory);
    }

    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();
        // Installed after the superclass's policies, so in GEF these replace any the superclass
        // put in the same roles.
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySource.class) {
            // A new property source is built on every request for IPropertySource.
            return new NoneEventStepPropertySource(getStepModel());
        }
        return super.getAdapter(adapter);
    }

    @Override
    public Image getStepTypeIcon() {
        // Casts the step model to INoneEventStep, so the model must be of that type.
        switch (((INoneEventStep) getStepModel()).getEventType()) {
        case START:
            return ProcessEditorPlugin.getDefault().getImage("palette_start_none_event_16x16.png");
        case INTERMEDIATE_THROW:
            return ProcessEditorPlugin.getDefault().getImage("palette_non_intermediate_event_throw_16x16.png");
        case END:
            return ProcessEditorPlugin.getDefault().getImage("palette_end_none_event_16x16.png");
        default:
            // Any other event type reuses the start icon.
            return ProcessEditorPlugin.getDefault().getImage("palette_start_none_event_16x16.png");
        }
    }

    @Override
    protected Image getCenterImage() {
        return null;
    }

    @Override
    protected String getImageUri() {
        switch (((INoneEventStep) getStepModel()).getEventType()) {
        case START:
            return "Event_Start_None_Green_38.svg";
        case INTERMEDIATE_THROW:
            return "Event_NonInt_Throw_Orange_DblLineSolid_38.svg";
        case END:
            return "Event_End_None_Red_38.svg";
        default:
            return "Event_Start_None_Green_38.svg";
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Only "isStartStep" triggers repositioning; every event has already gone through the
        // superclass.
        if (evt.getPropertyName().equals("isStartStep")) {
            refreshPosition();
        }
    }

    @Override
    protected EventStepImageFigure.Position calculatePosition() {
        // Returns the superclass's position as is.
        EventStepImageFigure.Position position = super.calculatePosition();
        INoneEventStep model = (INoneEventStep) getModel();
        return position;
    }

    @Override
    public String getStepTypeTooltipString() {

        // Built from the event type's toString, a space and the localized event word, e.g. "END "
        // followed by that word.
        return new StringBuilder(((IEvent) getStepModel()).getEventType().toString()).append(" ")
                .append(Messages.getString("EventStepEditPart.event")).toString();
    }

    @Override
    public ImageFigure getOrnamentFigure() {
        return null;
    }
}
