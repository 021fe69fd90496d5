/*
 * Shows a gateway step in the diagram as an SVG image picked from the step's gateway type, and
 * keeps that image in line with the model. createBaseFigure builds the SVG figure and stores it in
 * baseFigure. propertyChange later reuses that figure when a gatewayType event arrives, so the
 * figure must exist before such events are handled. refreshVisuals copies the node's location and
 * size into a rectangle and hands it to the parent edit part as this figure's layout constraint.
 * The part also supplies a property source for the gateway model, step connection anchors built at
 * the mouse location, and a type icon and tooltip.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.GatewayStepPropertySource;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IGatewayStep;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

public class GatewayStepEditPart extends AbstractStepPart {
   
    /**
     * Kept so that a later gatewayType change can swap the image on the same figure instead of
     * building a new one; it is null until createBaseFigure runs.
     */
    SVGFigure baseFigure;
    
    public GatewayStepEditPart(IBpdFactory bpdFactory) {
        super(bpdFactory);
    }

    @Override
    public IFigure createBaseFigure() {
        this.baseFigure = new SVGFigure();
        this.baseFigure.setURI(getImageUri());
        return this.baseFigure;
    }

    @Override
    public Image getStepTypeIcon() {
        return ProcessEditorPlugin.getDefault().getImage("16.gateway.png");
    }
    
    private String getImageUri() {
        // Casts the step model to IGatewayStep, so the model must be a gateway. COMPLEX and any
        // value without its own case share the complex image.
        IGatewayStep.GatewayType gatewayType = ((IGatewayStep)getStepModel()).getGatewayType();
        switch (gatewayType) {
            case EXCLUSIVE:
                return "Exclusive_Gateway_35.svg";
            case INCLUSIVE:
                return "Inclusive_Gateway_35.svg";
            case PARALLEL:
                return "Parallel_Gateway_35.svg";
            case COMPLEX:
            default:
                return "Complex_Gateway_35.svg";
        }
    }
    
    /**
     * @see AbstractGraphicalEditPart#createEditPolicies()
     */
    @Override
    protected void createEditPolicies() {
        // Keeps the policies the superclass installs, then adds these two roles; installing under
        // a role that is already taken replaces the earlier policy.
        super.createEditPolicies();
        
        // selection handles
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy()); 
        
        // all the magic with draw2d constraints (setPosition and resize)
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
    }
    
    @Override
    protected StepConnectionAnchor getSourceAnchor(Point mouseLoc,
            ConnectionEditPart connection) {
        StepConnectionAnchor connAnchor = new StepConnectionAnchor(this, mouseLoc,
                connection, true);
        connAnchor.setIsSource(true);
        return connAnchor;
    }

    @Override
    protected StepConnectionAnchor getTargetAnchor(Point mouseLoc,
            ConnectionEditPart connection) {
        StepConnectionAnchor connAnchor = new StepConnectionAnchor(this, mouseLoc,
                connection, true);
        connAnchor.setIsSource(false);
        return connAnchor;
    }
    
    @Override
    public Object getAdapter(Class adapter) {
        // A new property source wrapping the current model is built on each request.
        if (adapter == IPropertySource.class)  {
            return new GatewayStepPropertySource((IGatewayStep)getModel());
        } else {
            return super.getAdapter(adapter);
        }
    }
    

    @Override
    protected void refreshVisuals() {
        // Builds the constraint from the node's coordinates; for example, a node at (40, 60) sized
        // 35 by 35 gives the rectangle (40, 60, 35, 35).
        Point loc = new Point(this.getNode().getLocation().x, this.getNode().getLocation().y);
        Dimension size = new Dimension(this.getNode().getSize().width, this.getNode().getSize().height);
        Rectangle rectangle = new Rectangle(loc, size);
        ((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), rectangle);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // The superclass handles every event first; only a gateway type change reloads the image
        // and the layout.
        if (evt.getPropertyName().equals("gatewayType"))  {
            this.baseFigure.setURI(getImageUri());
            refreshVisuals();
        }        
    }
    
    @Override
    public String getStepTypeTooltipString() {
        return Messages.getString("GatewayStepFactory.Gateway");  //$NON-NLS-1$
    }
    
    @Override
    public ImageFigure getOrnamentFigure() {
        return null;
    }
    
}
