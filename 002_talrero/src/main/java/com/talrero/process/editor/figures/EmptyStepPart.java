/*
 * Edit part for an empty step. The step is drawn as an "Empty" label with the model's ornament
 * icon and a grey line border. Every connection, source or target, by edit part or by request,
 * gets a ChopboxAnchor on this figure. propertyChange maps model events to refreshes: location and
 * size refresh the visuals, inputs refresh the target connections, outputs refresh the source
 * connections. Other property names are ignored. Edit policies are installed for component
 * editing, node connections and selection highlighting.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.policies.StepEditPolicy;
import com.talrero.process.editor.policies.StepGraphicalNodeEditPolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEmptyStep;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class EmptyStepPart extends AbstractStepPart {
	public EmptyStepPart(IBpdFactory bpdFactory) {
		super(bpdFactory);
	}

	@Override
	public IFigure createBaseFigure() {
		return new Label("Empty");
	}

	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new StepEditPolicy()); //$NON-NLS-1$
		// The connection policy receives this part's model factory, which it can use to create new
		// connections.
		installEditPolicy("GraphicalNodeEditPolicy", new StepGraphicalNodeEditPolicy(getBpdFactory())); //$NON-NLS-1$
		installEditPolicy("Selection Feedback", new StepHighlightEditPolicy()); //$NON-NLS-1$
	}

	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return getOnlyAnchor();
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getOnlyAnchor();
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getOnlyAnchor();
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getOnlyAnchor();
	}

	/**
	 * A new anchor is made on each call; ChopboxAnchor puts the connection end where the line
	 * toward the other end crosses the figure's bounds.
	 */
	private ConnectionAnchor getOnlyAnchor() {
		return new ChopboxAnchor(getFigure());
	}

	@Override
	protected void refreshVisuals() {
		// The Point and Dimension copy the node's values, so the layout constraint shares no
		// objects with the model.
		Point loc = new Point(getNode().getLocation().x, getNode().getLocation().y);
		Dimension size = new Dimension(getNode().getSize().width, getNode().getSize().height);

		Rectangle rectangle = new Rectangle(loc, size);
		
		IEmptyStep node = (IEmptyStep) getModel();
		// The cast requires getFigure to return the Label created in createBaseFigure.
		Label label = (Label) getFigure();
		// The icon comes from the model's ornament key and is read again on each refresh.
		label.setIcon(StepOrnaments.getOrnamentImage(node.getOrnamentKey()));
		
		LineBorder lineBorder = new LineBorder();
		lineBorder.setColor(new Color(null, 64, 64, 64));
		label.setBorder(lineBorder);
		
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), rectangle);
	}

	/**
	 * Both location and size changes run the same refreshVisuals; inputs and outputs refresh only
	 * the matching connection side.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("location")){ //$NON-NLS-1$
			refreshVisuals();
		} else if (evt.getPropertyName().equals("inputs")){ //$NON-NLS-1$
			refreshTargetConnections();
		} else if (evt.getPropertyName().equals("outputs")){ //$NON-NLS-1$
			refreshSourceConnections();
		} else if (evt.getPropertyName().equals("size")) //$NON-NLS-1$
			refreshVisuals();
    }

	/**
	 * Null here means no step-type icon, tooltip or ornament figure is offered for this part.
	 */
	@Override
	public Image getStepTypeIcon() {
		return null;
	}
	
	@Override
	public String getStepTypeTooltipString() {
		return null;
	}

	@Override
	public ImageFigure getOrnamentFigure() {
		return null;
	}
	
}
