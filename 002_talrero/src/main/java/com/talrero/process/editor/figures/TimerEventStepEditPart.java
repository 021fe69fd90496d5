package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.TimerEventStepPropertySource;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ITimerEventStep;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This is the Part that will act as the Controller for the timer event step
 * model object.
 */
public class TimerEventStepEditPart extends EventStepEditPart
{
    /**
     * Class constructor
     * 
     * @param bpdFactory
     *            the appropriate factory to be used for the Gef implementation
     *            of this object
     */
    public TimerEventStepEditPart(IBpdFactory bpdFactory)
    {
        super(bpdFactory);
    }

    /*
     * (non-javadoc)
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createEditPolicies()
     */
    @Override
    protected void createEditPolicies()
    {
        super.createEditPolicies();		
        // Replaces the selection feedback policy from the superclass with the step highlight
        // policy.
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());			
	    installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
	}
    
    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter)
    {
        if (adapter == IPropertySource.class)
        {
            return new TimerEventStepPropertySource(getStepModel());
        }

        // No source and we should default.
        return super.getAdapter(adapter);
    }

    
    @Override
    public Image getStepTypeIcon()
    {
    	// If Event step is interrupting show the interrupting icon
    	if (((ITimerEventStep)getStepModel()).isInterrupting())
    		return ProcessEditorPlugin.getDefault().getImage("23.boundary.interrupt.timer.png");
    	// otherwise show the non-interrupting icon
    	else
    		return ProcessEditorPlugin.getDefault().getImage("23.boundary.noninterrupt.timer.png");
        
    }

	@Override
	protected Image getCenterImage() {
		/**
		 * Timer events have different center images for interrupt/non-interrupt. Both
		 * images already have the timer image in relevant shape. Will return null here
		 * to prevent drawing an additional icon.
		 */
		return null;
	}

	@Override
	protected String getImageUri() {
	    // If Event step is interrupting show the interrupting image
        if (((ITimerEventStep)getStepModel()).isInterrupting())
            return "Event_Timer_Bound_Interupt_OrangDblLineEnv_38.svg";
              
        // otherwise show the non-interrupting image
        return "Event_Timer_Bound_NonInterupt_OrangeDblDotClock_38.svg";
	}

	/* (non-javadoc)
	 * @see com.talrero.process.editor.figures.AbstractStepEditPart#getStepTypeTooltipString()
	 */
	@Override
	public String getStepTypeTooltipString()
	{
		// The tooltip joins the event type and the localized timer label with a single space.
		return ((IEvent)getStepModel()).getEventType().toString() + " " + Messages.getString("TimerEventFactory.defaultLabel");
	}
	

    
    public ImageFigure getOrnamentFigure()
    {
    	return null;
    }
}
