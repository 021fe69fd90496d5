/*
 * Edit part that shows a container step's children in a drill-down view. It keeps its own
 * container model, which getModel returns. For each child it builds a layout constraint from the
 * child model's location and its size or preferred size. After adding the child figure, it resizes
 * the content pane to enclose all children plus 100-pixel margins and revalidates it.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.ILayout;
import com.talrero.process.model.IStep;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

public class ContainerDrillDownPart extends ContainerPart {
	/**
	 * Set by the constructor or setModel and returned by getModel in place of the superclass's
	 * model.
	 */
	private IContainerStep containerModel;

    public ContainerDrillDownPart(IBpdFactory bpdFactory, IContainerStep model) {
        super(bpdFactory);
        containerModel = model;
    }

    public void setModel(IContainerStep model) {
    	containerModel = model;
    }

	@Override
	public Object getModel() {
		return containerModel;
	}

	/**
	 * Adds the child to this container. The child is added to the contained
	 * children's figure, and appropriate <i>constraint</i>. The index is
	 * used to ensure the child figure is inserted properly.
	 * @param childEditPart - the child being added
	 * @param index - where the child should be inserted
	 */
	@Override
	protected void addChildVisual(EditPart childEditPart, int index) {
		IFigure child = ((GraphicalEditPart)childEditPart).getFigure();

		// Stays an empty rectangle at the origin if no branch replaces it, for example when
		// reading an ILayout location throws.
		Rectangle childConstraint = new Rectangle();

        // Branch order matters. InputOutputPart is matched by edit-part type before the general
        // ILayout model test, and a model matching none of the tests is cast to IStep.
        if ( childEditPart.getModel() instanceof IAnnotation ) {
            childConstraint = new Rectangle(new Point(((IAnnotation)childEditPart.getModel()).getLocation().x, ((IAnnotation)childEditPart.getModel()).getLocation().y),new Dimension(((IAnnotation)childEditPart.getModel()).getSize().width, ((IAnnotation)childEditPart.getModel()).getSize().height));
        }
        else if ( childEditPart instanceof InputOutputPart ) {
        	InputOutputPart iopart = (InputOutputPart) childEditPart;
        	// Labels are created before the size is read, because the constraint uses the figure's
        	// maximum width and height, not its preferred size.
        	if ( iopart.isInput() ) {
        		((InputOutputFigure)iopart.getFigure()).createInputLabels();
        	}
        	else {
        		((InputOutputFigure)iopart.getFigure()).createOutputLabels();
        	}

        	child = iopart.getFigure();
            Dimension d = new Dimension(((InputOutputFigure)child).getMaxWidth(),((InputOutputFigure)child).getMaxHeight());
    		childConstraint = new Rectangle(((IInputOutput)childEditPart.getModel()).getLocation().x, ((IInputOutput)childEditPart.getModel()).getLocation().y, d.width, d.height);
    	}
        else if ( childEditPart.getModel() instanceof IAnnotationNode ) {
            childConstraint = new Rectangle(new Point(((IAnnotationNode)childEditPart.getModel()).getLocation().x, ((IAnnotationNode)childEditPart.getModel()).getLocation().y),new Dimension(((IAnnotationNode)childEditPart.getModel()).getSize().width, ((IAnnotationNode)childEditPart.getModel()).getSize().height));
        }

        else if ( childEditPart instanceof ConnectionLabelEditPart) {
            childConstraint = new Rectangle(new Point(((ILabelLayout)childEditPart.getModel()).getLocation().x, ((ILabelLayout)childEditPart.getModel()).getLocation().y),new Dimension(((ILabelLayout)childEditPart.getModel()).getSize().width, ((ILabelLayout)childEditPart.getModel()).getSize().height));
        }
        else if ( childEditPart.getModel() instanceof ILayout ) {
        	try{
        		// A failure reading the location or preferred size is caught and leaves the empty
        		// constraint.
        		childConstraint = new Rectangle(new Point(((ILayout)childEditPart.getModel()).getLocation().x, ((ILayout)childEditPart.getModel()).getLocation().y), child.getPreferredSize());
                }
                catch (Exception ex) {
                }
        }
        else {
        	childConstraint = new Rectangle(new Point(((IStep)childEditPart.getModel()).getLocation().x, ((IStep)childEditPart.getModel()).getLocation().y), child.getPreferredSize());
        }
        // The pane is resized after the add, so the new child is already among the children
        // measured.
        getContentPane().add(child, childConstraint, index);

        getContentPane().setBounds(calculateImageRectangle(childConstraint));
        getContentPane().validate();
    }

	/**
	 * Union of the new constraint with every content-pane child's bounds, each widened by 100
	 * pixels on the right, plus 100 extra pixels of height. A non-positive width or height becomes
	 * 100. Example: constraint (10,20,50,30) with one child at (0,0,40,40), widened to 140, gives
	 * (0,0,140,150).
	 */
	private Rectangle calculateImageRectangle(Rectangle childConstraint) {

		int minX = 0;
		int maxX = 0;
		int minY = 0;
		int maxY = 0;

		minX = childConstraint.x;
		maxX = childConstraint.x + childConstraint.width;
		minY = childConstraint.y;
		maxY = childConstraint.y + childConstraint.height;

		Iterator iter = getContentPane().getChildren().iterator();
		while (iter.hasNext()) {
			IFigure figure = (IFigure) iter.next();
			Rectangle bounds = figure.getBounds().getCopy();

			// leave 100 pixels of extra room on the right of each child
			bounds = bounds.getExpanded(new Insets(0, 0, 0, 100));
			minX = Math.min(minX, bounds.x);
			maxX = Math.max(maxX, bounds.x + bounds.width);
			minY = Math.min(minY, bounds.y);
			maxY = Math.max(maxY, bounds.y + bounds.height);
		}

		int width = maxX -minX;
		int height = maxY -minY + 100;

		if (width <= 0) {
			width = 100;
		}

		if (height <= 0) {
			height = 100;
		}

		Rectangle imageRect = new Rectangle(minX, minY, width, height);

		return imageRect;
	}

}
