/*
 * Edit part for a data item, drawn as a plain label with a dark grey line border. refreshVisuals
 * copies the model node's location and size into a rectangle and hands it to the parent edit part
 * as this figure's layout constraint. No step-type icon, tooltip or ornament is offered.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IBpdFactory;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class DataItemPart extends AbstractStepPart {

	public DataItemPart(IBpdFactory bpdFactory) {
		super(bpdFactory);
	}

	@Override
	public IFigure createBaseFigure() {
		// The label text is fixed and does not depend on the model.
		return new Label("doc1");
	}
	
	@Override
	protected void refreshVisuals() {

		// The new Point and Dimension copy the node's values, so the constraint does not share
		// objects with the model.
		Point loc = new Point(getNode().getLocation().x, getNode().getLocation().y);
		Dimension size = new Dimension(getNode().getSize().width, getNode().getSize().height);
		Rectangle rectangle = new Rectangle(loc, size);
		
		// The cast requires getFigure to return the Label created here.
		Label label = (Label) getFigure();
		label.setOpaque(true);
		LineBorder lineBorder = new LineBorder();
		lineBorder.setColor(new Color(null, 64, 64, 64));
		label.setBorder(lineBorder);
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), rectangle);
		
	}
	
	/**
	 * Returning null means this part supplies no step-type icon, tooltip or ornament figure.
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
