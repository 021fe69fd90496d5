/*
 * Match-width action that stays disabled while any pool is selected; otherwise the inherited check
 * decides.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.figures.PoolEditPart;

import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.MatchWidthAction;
import org.eclipse.ui.IWorkbenchPart;

public class ProcessEditorMatchWidthAction extends MatchWidthAction {
	
	public ProcessEditorMatchWidthAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected boolean calculateEnabled(){
		List editParts = getSelectedObjects();
		
		// A single pool among the selected objects disables the action, whatever else is selected.
		for(int i=0;i<editParts.size(); i++) {
			Object selected = editParts.get(i);
			if( selected instanceof GraphicalEditPart ) {
				GraphicalEditPart part = (GraphicalEditPart)selected;
				if( part instanceof PoolEditPart ) {
					return false;
				}
			}
		}
		// Only reached when no selected part is a pool.
		return super.calculateEnabled();
	}		
}
