/*
 * Edit part for conditional event steps that keeps the event step behaviour and overrides only its
 * policies and images. createEditPolicies installs a highlight policy and a layout policy after
 * the superclass has run, so these take their roles even if the superclass already filled them.
 * getImageUri gives one image for every position, and the center image and ornament are both null,
 * so neither is drawn.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;

public class ConditionalEventStepEditPart extends EventStepEditPart {

    public ConditionalEventStepEditPart(IBpdFactory bpdFactory) {
        super(bpdFactory);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.figures.EventStepEditPart#createEditPolicies()
     */
    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();
        // Installing a policy in a role that is already filled replaces the existing one, which is
        // why this must come after super.createEditPolicies.
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.figures.EventStepEditPart#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(Class adapter) {
        return super.getAdapter(adapter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.parts.ConceptualActivityEditPart#getStepTypeIcon()
     */
    @Override
    public Image getStepTypeIcon() {
        // Icon shown as the step type, loaded from the plugin's image registry.
        return ProcessEditorPlugin.getDefault().getImage("16.line.curved.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.parts.ConceptualActivityEditPart#getCenterImage()
     */
    @Override
    protected Image getCenterImage() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.figures.EventStepEditPart#getImageUri()
     */
    @Override
    protected String getImageUri() {
      	String imageUri;
        super.calculatePosition();
        // Every position uses the same image
        switch (calculatePosition()) {
        // The default branch catches every value calculatePosition can return.
        default:
            imageUri = "Event_Start_Msg_GreenEnv_38.svg";
            break;
        }
        return imageUri;
    }

    @Override
    public ImageFigure getOrnamentFigure() {
        return null;
    }
}
