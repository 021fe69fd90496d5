package com.talrero.sc.eclipse.graph.parts;

import com.softwareag.process.common.model.IPropertyChanger;

import java.beans.PropertyChangeListener;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Edit part of a graph element whose children are placed freely (by their locations). While
 * active, a part that is a PropertyChangeListener listens to its model.
 */
public abstract class FreeformLayoutPart extends AbstractGraphicalEditPart {

	public void activate() {
		// The guard keeps a second activate from registering the listener twice.
		if (isActive()) {
			return;
		}
		super.activate();
		// Only a subclass that is a PropertyChangeListener, with a model that reports changes, is
		// hooked. deactivate checks the same pair to unhook it.
		if (this instanceof PropertyChangeListener && getModel() instanceof IPropertyChanger) {
			((IPropertyChanger) getModel()).addPropertyChangeListener((PropertyChangeListener) this);
		}
	}

	public void deactivate() {
		if (!isActive()) {
			return;
		}
		super.deactivate();
		if (this instanceof PropertyChangeListener && getModel() instanceof IPropertyChanger) {
			((IPropertyChanger) getModel()).removePropertyChangeListener((PropertyChangeListener) this);
		}
	}

	/**
	 * Moves the child to the end of the children, so its figure is drawn above its siblings.
	 */
	public void bringToFront(EditPart childPart) {
		if (getChildren().contains(childPart)) {
			reorderChild(childPart, getChildren().size() - 1);
		}
	}
}
