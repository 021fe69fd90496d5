/*
 * Contributes a graph editor's actions to the workbench action bars: retarget actions for undo,
 * redo, delete and zoom, global keys for select all and print, and a tool bar holding undo, redo,
 * zoom in, zoom out and a zoom combo.
 */
package com.talrero.sc.eclipse.graph.ui;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action bar contributor of a graph editor: undo, redo and delete, zoom in and out with a zoom
 * combo on the tool bar, and select all and print as global actions.
 */
public class GraphEditorActionContributor extends ActionBarContributor {

	/**
	 * contributeToToolBar looks these actions up by id with getAction, so an action has to be
	 * registered here before it can be placed on the tool bar.
	 */
	protected void buildActions() {
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());
		addRetargetAction(new DeleteRetargetAction());
		addRetargetAction(new ZoomInRetargetAction());
		addRetargetAction(new ZoomOutRetargetAction());
	}

	/**
	 * Select all and print get no retarget action here; these ids only let the active editor's own
	 * handlers for them reach the global action bars.
	 */
	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
		addGlobalActionKey(ActionFactory.PRINT.getId());
	}

	public void contributeToToolBar(IToolBarManager tbm) {
		tbm.add(getAction(ActionFactory.UNDO.getId()));
		tbm.add(getAction(ActionFactory.REDO.getId()));
		tbm.add(new Separator());
		// Zoom in and out act on the active editor's zoom manager, like the combo that follows.
		tbm.add(getAction(GEFActionConstants.ZOOM_IN));
		tbm.add(getAction(GEFActionConstants.ZOOM_OUT));
		// The three strings add the fit-all, fit-height and fit-width choices to the combo.
		tbm.add(new ZoomComboContributionItem(getPage(), new String[] { ZoomManager.FIT_ALL,
				ZoomManager.FIT_HEIGHT, ZoomManager.FIT_WIDTH }));
	}
}
