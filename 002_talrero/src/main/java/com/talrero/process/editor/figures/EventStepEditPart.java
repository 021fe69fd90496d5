package com.talrero.process.editor.figures;

import com.talrero.process.editor.utils.IconChooserUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOrnamented;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * GEF EditPart for an Event.
 */
public abstract class EventStepEditPart extends AbstractStepPart {

    /**
	 * Image figure for holding a visual element and an optional ornament image
	 * in the center.
	 */
	private EventStepImageFigure eventStepImageFigure;

	/** Listener for speed button */
	private MouseMotionListener speedButtonsListener;

	/** The image last built from the custom ornament bytes, owned by this part. */
	private Image customOrnamentImage = null;

    /**
     * Creates a new EventStepEditPart.
     * 
     * @param bpdFactory
     *            IBpdFactory instance
     */
    public EventStepEditPart(IBpdFactory bpdFactory) {
        super(bpdFactory);
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
     */
    @Override
    protected IFigure createFigure() {
        figure = new CompositeFigure();

        // Initialize layouts.
        StackLayout l = new StackLayout();
        figure.setLayoutManager(l);

        // Create base figure.
        baseFigure = (Figure) createBaseFigure();
        figure.add(baseFigure);
        addFigureListeners();
        return figure;
    }

    /**
     * @see com.talrero.process.editor.figures.AbstractStepPart#createBaseFigure()
     */
    @Override
    public IFigure createBaseFigure() {
        // getImageUri and getOrnamentImage read the step model here, so this must run only after
        // the model is set on this part.
        EventStepImageFigure eventFig = new EventStepImageFigure(getImageUri(), getOrnamentImage());
        setEventStepImageFigure(eventFig);
        getEventStepImageFigure().setPosition(calculatePosition());
        return getEventStepImageFigure();
    }

    /**
     * Gets the image figure that is used for displaying the symbol.
     * 
     * @return the image figure
     */
    protected EventStepImageFigure getEventStepImageFigure() {
        return eventStepImageFigure;
    }

    /**
     * The image figure that is used for displaying the symbol.
     * 
     * @param eventStepImageFigure
     *            the image figure
     */
    protected void setEventStepImageFigure(EventStepImageFigure eventStepImageFigure) {
        this.eventStepImageFigure = eventStepImageFigure;
    }

    /**
     * @see com.talrero.process.editor.figures.AbstractStepPart#showStepLockImage()
     */
    protected boolean showStepLockImage() {
        if (((IStep) getModel()).getStepLock()) {
            return true;
        }
        return false;
    }

    /**
     * @see com.talrero.process.editor.figures.AbstractStepPart#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // This is a separate check rather than part of the else-if chain below, so the center
        // image is updated on top of whatever that chain does.
        if (evt.getPropertyName().equals("ornament")) {
            getEventStepImageFigure().setCenterImage(getOrnamentImage());
        }

        // Adding or removing transitions can change START, END or INTERMEDIATE, so the symbol and
        // position are recomputed.
        if (evt.getPropertyName().equals("inputs")) {
            refreshPosition();

        } else if (evt.getPropertyName().equals("outputs")) {
            refreshPosition();

        } else if (evt.getPropertyName().equals("eventType")) {
            // The URI has to be updated before refreshVisuals, because a type change can move the
            // step into or out of the boundary sizing branch.
            getEventStepImageFigure().setURI(getImageUri());
            refreshVisuals();            
        } else if (evt.getPropertyName().equals("label")) {
            refreshVisuals();
        }
    }
    
	/**
	 * Refreshes the visual representation of the edit part. Boundary events
	 * keep their location and get the default boundary event size while they
	 * still have the 35x35 size.
	 */
    @Override
    protected void refreshVisuals() {
        // Boundary events bypass the superclass refresh and set their own layout constraint,
        // keeping their node location.
        switch (((IEvent) getStepModel()).getEventType()) {
        case INTERMEDIATE_BOUNDARY_INTERRUPTING:
        case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
                Point loc = new Point((getNode().getLocation().x),
                        (getNode().getLocation().y));
                Dimension size = new Dimension(getNode().getSize().width, getNode().getSize().height);
                // Only the exact 35x35 size is replaced by the default boundary size; every other
                // size, including a user-resized one, is kept.
                if ((getNode().getSize().width == 35)
                        && (getNode().getSize().height == 35)) {
                    size = new Dimension(IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width,
                            IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height);
                }
                Rectangle rectangle = new Rectangle(loc, size);
                ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
                        rectangle);
            break;
          // All non-boundary event types use the superclass refresh unchanged.
          default:
             super.refreshVisuals();
             break;
        }
        
	}

	/**
	 * Refreshes the symbol image and its position in the flow. Position START
	 * is the default.
	 */
	protected void refreshPosition() {
		getEventStepImageFigure().setURI(getImageUri());
		getEventStepImageFigure().setPosition(calculatePosition());
		figure.repaint();
	}

	/**
	 * Calculate the position of the event from its transitions. E.g. if an
	 * incoming transition is followed by an outgoing transition, the event is
	 * intermediate.
	 * 
	 * @return the calculated position (START, END or INTERMEDIATE)
	 */
	protected EventStepImageFigure.Position calculatePosition() {

		boolean hasInboundTransitions = false;
		boolean hasOutboundTransitions = false;

		// A model that is not a transition target counts as having no inbound transitions, so it
		// can never be END or INTERMEDIATE.
		if (getModel() instanceof ITransitionTarget) {
			hasInboundTransitions = !((ITransitionTarget) getModel())
					.getInboundTransitions().isEmpty();
		}

		// START is the result both with no transitions and with only outbound ones. Inbound only
		// gives END, and inbound plus outbound gives INTERMEDIATE.
		EventStepImageFigure.Position position = EventStepImageFigure.Position.START;
		if (getModel() instanceof ITransitionSource) {
			hasOutboundTransitions = !((ITransitionSource) getModel())
					.getOutboundTransitions().isEmpty();
		}
		if (hasInboundTransitions && !hasOutboundTransitions) {
			position = EventStepImageFigure.Position.END;
		}
		// This check comes after the END check and overrides it when both directions are present.
		if (hasInboundTransitions && hasOutboundTransitions) {
			position = EventStepImageFigure.Position.INTERMEDIATE;
		}
		return position;
	}

    protected abstract String getImageUri();
    
	/**
	 * Gets the image to be shown in the center of the event step symbol
	 * 
	 * @return the image, either the ornament image or the event type image
	 */
	protected abstract Image getCenterImage();
	
	/**
	 * Gets the ornament image.
	 * 
	 * @return the ornament image
	 */
	protected Image getOrnamentImage() {
		Image ornamentImage = null;
		// A predefined ornament for the key wins. Custom bytes are used only when no ornament
		// image is found for the key.
		ornamentImage = StepOrnaments.getOrnamentImage(((IOrnamented) getStepModel()).getOrnamentKey());
		if (ornamentImage == null) {
			byte[] customBytes = ((IOrnamented) getStepModel())
					.getCustomOrnamentBytes();
			// With neither an ornament nor custom bytes, the subclass center image is used, and it
			// may be null.
			if (customBytes == null)
				return getCenterImage();

			ImageData imageData = new ImageData(new ByteArrayInputStream(
					customBytes));
			// The custom bytes are decoded as image data and scaled with a size argument of 21; the
			// image built last time is disposed, since the new one replaces it in the figure.
			ornamentImage = IconChooserUtils.scaleImage(imageData, 21);
			if (customOrnamentImage != null && !customOrnamentImage.isDisposed()) {
				customOrnamentImage.dispose();
			}
			customOrnamentImage = ornamentImage;
		}
		return ornamentImage;
	}

	/**
	 * Gets the source connection anchor assigned to this EditPart.
	 * Overridden so that a connection may be started from any point in the base
	 * figure.
	 * 
	 * @param mouseLoc
	 *            mouse location
	 * @param connection
	 *            connection edit part
	 * @return source connection anchor
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getSourceConnectionAnchor(Request)
	 */
	@Override
	protected StepConnectionAnchor getSourceAnchor(Point mouseLoc,
			ConnectionEditPart connection) {
		// The final true argument is passed for both source and target anchors; only setIsSource
		// tells the two apart.
		StepConnectionAnchor connAnchor = new StepConnectionAnchor(this,
				mouseLoc, connection, true);
		connAnchor.setIsSource(true);
		return connAnchor;
	}

	/**
	 * Gets the target connection anchor assigned to this EditPart. Overridden
	 * so that a connection may be ended at any point in the base figure.
	 * 
	 * @param mouseLoc
	 *            mouse location
	 * @param connection
	 *            connection edit part
	 * @return target connection anchor
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getTargetConnectionAnchor(Request)
	 */
	@Override
	protected StepConnectionAnchor getTargetAnchor(Point mouseLoc,
			ConnectionEditPart connection) {
		StepConnectionAnchor connAnchor = new StepConnectionAnchor(this,
				mouseLoc, connection, true);
		connAnchor.setIsSource(false);
		return connAnchor;
	}
	
	/**
	 * @see com.talrero.process.editor.figures.AbstractStepPart#getStepTypeTooltipString()
	 */
    @Override
    public String getStepTypeTooltipString() {
	    // The default tooltip is the simple class name of the model object; subclasses override
	    // it.
	    return ((Object) getStepModel()).getClass().getSimpleName();
    }
}
