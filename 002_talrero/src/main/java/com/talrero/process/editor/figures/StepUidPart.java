/*
 * Edit part for a step's uid label. It creates a StepUidFigure from the StepUidModel and listens
 * to the step while active. On location or size changes it moves the label so it sits centered
 * just above the step. The layout constraint also goes to the viewer's contents part, so the label
 * is placed in that part's layout.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class StepUidPart extends AbstractGraphicalEditPart implements EditPart,
		PropertyChangeListener, IAdaptable {

	IStep step;
	AbstractStepPart stepPart;

	public void propertyChange(PropertyChangeEvent evt) {
		// Matches exact names only, unlike the step label part, so names such as labelSize do not
		// trigger a refresh.
		if (evt.getPropertyName().equals("location") || evt.getPropertyName().equals("size")) {
			refreshVisuals();
		}
	}

	@Override
	protected IFigure createFigure() {
		if (getModel() != null) {
			// The step is captured here, so it stays null if the figure is created without a
			// model.
			step = ((StepUidModel) getModel()).getStep();
			figure = new StepUidFigure(((StepUidModel) getModel()).getUid());
		}
		return figure;
	}

	@Override
	protected void createEditPolicies() {
		// no-op
	}

	@Override
	public void activate() {
		super.activate();
		// The step is read when the figure is created; the listener follows the part's activation.
		if (step != null) {
			step.addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (step != null) {
			step.removePropertyChangeListener(this);
		}
		super.deactivate();
	}

	/**
	 * Places the uid label centered just above the step.
	 */
	public void refreshVisuals() {

		try {
			if (stepPart == null) {
				stepPart = (AbstractStepPart) (getViewer().getEditPartRegistry()
						.get(step));
			}

			Point stepLoc = new Point(step.getLocation().x, step.getLocation().y);

			Rectangle stepPartRect = new Rectangle(stepLoc.x, stepLoc.y, step.getSize().width, step.getSize().height);

			int width = ((StepUidFigure)(getFigure())).getLabelSize().width;	
			int height = ((StepUidFigure)(getFigure())).getLabelSize().height;

			Point p = stepPartRect.getLocation();
			// Example: a step at (100, 40) that is 80 wide, with a 30x15 label, gives (125, 24),
			// one pixel above the step's top edge.
			p = new Point(stepPartRect.getCenter().x - width/2, stepPartRect.y - height -1 );

			figure.setLocation(p);
			Rectangle constraint = figure.getBounds().getCopy();
			constraint.setSize(width, height);
			if (figure.getParent() != null) {
				setLayoutConstraint(this, figure, constraint);
				((ContainerPart)getViewer().getContents()).setLayoutConstraint(this, figure, constraint);
			}
			
			figure.repaint();		

		} catch (Exception e) {
			e.printStackTrace(System.out) ;
		}
	}
}
