/*
 * Menu entry that switches an event step to another flavor, or a boundary event to another flavor
 * and type pair. The constructor decides whether the event is a boundary event, then sets the
 * entry's label and check mark. run executes a ChangeEventFlavorCommand and points an open tabbed
 * property sheet at the step part the command produced.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.ChangeEventFlavorCommand;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventFlavor;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IStep;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ChangeEventFlavorAction extends Action {
	EventFlavor eventFlavor = EventFlavor.NONE;
	ProcessEditor processEditor = null;
	IEvent eventStep = null;
	IStep parentStep = null;
	EventType eventType = EventType.START;

	public ChangeEventFlavorAction(IEvent eventStep, ProcessEditor processEditor, EventFlavor eventFlavor, EventType eventType) {
		this.eventStep = eventStep;
		this.processEditor = processEditor;
		this.eventFlavor = eventFlavor;
		this.eventType = eventType;
		// A non-null parent marks a boundary event; such entries compare and show both flavor and
		// type, while others compare and show only the flavor.
		parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
		if (parentStep != null) {
			if (this.eventStep.getEventFlavor().equals(this.eventFlavor)
					&& this.eventStep.getEventType().equals(this.eventType))
				this.setChecked(true);
			setText(IEvent.EventType.getShortVersion(eventType));
		} else {
			if (this.eventStep.getEventFlavor().equals(this.eventFlavor)) {
				this.setChecked(true);
			}
			setText(eventFlavor.toString());
		}
	}

	public void run() {
		// Choosing the entry that already matches returns early, so no command reaches the undo
		// stack.
		if (parentStep != null) {
			if (eventStep.getEventFlavor().equals(eventFlavor) && eventStep.getEventType().equals(eventType)) {
				return;
			}
		} else {
			if (eventStep.getEventFlavor().equals(eventFlavor))
				return;
		}
		ChangeEventFlavorCommand compoundCmd = new ChangeEventFlavorCommand(eventStep, processEditor, eventFlavor, eventType);
		processEditor.getViewer().getEditDomain().getCommandStack().execute(compoundCmd);
		// The sheet is given the step part created by the command rather than the current
		// selection, and only when its control exists.
		TabbedPropertySheetPage propSheetPage = (TabbedPropertySheetPage) processEditor.getAdapter(IPropertySheetPage.class);
		if (propSheetPage != null && propSheetPage.getControl() != null) {
			IWorkbenchPart part = processEditor.getEditorSite().getPart();
			ISelection selection = new StructuredSelection(compoundCmd.getNewStepPart());
			propSheetPage.selectionChanged(part, selection);
		}
	}
}
