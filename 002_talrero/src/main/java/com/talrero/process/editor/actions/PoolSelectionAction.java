/*
 * Replaces any selection inside a pool with the pool itself: run builds a selection holding only
 * the pool edit part and hands it to the pool's viewer.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.figures.PoolEditPart;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selects the pool itself instead of its selected children.
 */
public class PoolSelectionAction extends Action {
	
	PoolEditPart poolEditPart;
	
	public PoolSelectionAction( PoolEditPart editPart, String text ) {
		super( text );
		poolEditPart = editPart;
	}
	
	@Override
	public void run() {
		List children = poolEditPart.getChildren();
		Collection newSelections = new LinkedHashSet();
		
		Collection deselections = new LinkedHashSet();
		
		// Gathers children whose state is selected or primary selected; since newSelections starts
		// empty, removing them leaves a set that ends up holding just the pool.
		for(int i=0;i<children.size(); i++) {
			EditPart part = (EditPart)children.get(i);
			if( part.getSelected() == EditPart.SELECTED ||
					part.getSelected() == EditPart.SELECTED_PRIMARY)
					deselections.add(part);
		}
		newSelections.removeAll(deselections);
		newSelections.add(poolEditPart);
		
		poolEditPart.setSelected(EditPart.SELECTED);
		// Setting the viewer selection to this one-element set replaces what was selected before,
		// so the children drop out of the selection.
		poolEditPart.getViewer().setSelection(new StructuredSelection(newSelections.toArray()));
	}
}
