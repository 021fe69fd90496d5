package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.TerminateStepPropertySource;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.TerminateStatus;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This is the Part that will act as the Controller for the terminate step model object.
 */
public class TerminateStepEditPart extends EventStepEditPart
{

    /**
     * Class constructor
     * 
     * @param bpdFactory
     *            the appropriate factory to be used for the Gef implementation of this object
     */
    public TerminateStepEditPart(IBpdFactory bpdFactory)
    {
        super(bpdFactory);
    }
	
	
    /* (non-javadoc)
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createEditPolicies()
     */
    @Override
	protected void createEditPolicies()
    {
        super.createEditPolicies();			
		// Replaces whatever layout policy the superclass installed.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
	}

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter)
    {
        if (adapter == IPropertySource.class)
        {
            return new TerminateStepPropertySource(getStepModel());
        }

        // No source and we should default.
        return super.getAdapter(adapter);
    }

    
    @Override
    public Image getStepTypeIcon()
    {
        return ProcessEditorPlugin.getDefault().getImage("palette_end_terminate_event_16x16.png");
    }

	@Override
	protected Image getCenterImage()
	{
		/**
		 * there's already an icon for terminate in the center of the step.
		 * we return null s that no further icons will be drawn.
		 */
		return null;
	}

	@Override
	protected String getImageUri() {
	    TerminateStatus status = ((ITerminateStep)getStepModel()).getTerminateStatus();
	    // CANCEL and FAIL each get their own image; every other status falls back to the red
	    // circle.
	    if (status.equals(TerminateStatus.CANCEL))
	        return "Event_Terminate_Cancelled_38.svg";
	    
        if (status.equals(TerminateStatus.FAIL))
            return "Event_Terminate_Failed_38.svg";
	    
	    return "Event_Terminate_Red_Circle_38.svg";
	}
	
    @Override
    protected EventStepImageFigure.Position calculatePosition() {
        // Terminate events are always placed at the end position.
        return EventStepImageFigure.Position.END;
    }
    
	/* (non-javadoc)
	 * @see com.talrero.process.editor.figures.EventStepEditPart#getStepTypeTooltipString()
	 */
	@Override
    public String getStepTypeTooltipString()
	{
        return Messages.getString("TerminateStepFactory.Terminate"); //$NON-NLS-1$
	}

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);
        // A status change swaps the image, so the position is refreshed before the repaint.
        if (evt.getPropertyName().equals("terminateStatus") )
        {
        	this.refreshPosition();
            figure.repaint();
        }

    }
    
    public ImageFigure getOrnamentFigure()
    {
    	// Terminate steps have no ornament figure.
    	return null;
    }
    
    
}
