/*
 * Shows a read-only combo in a tabbed property sheet for picking the flavor of a selected event
 * step, and runs an undoable command when the user picks one. setInput stores the selected step
 * part and editor, then fills the combo with a flavor list chosen by the event's type and, for
 * boundary events, by the kind of step the event is attached to. refresh reselects the model's
 * current flavor within those lists. On a pick, the listener executes a ChangeEventFlavorCommand
 * on the editor's command stack, waits until the command reports a replacement step part, keeps
 * that part and passes it to the page as the new selection. createControls must run before
 * setInput, since setInput uses the combo and the page.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.ChangeEventFlavorCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventFlavor;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Event Flavor Property Section
 */
public class EventFlavorPropertySection extends AbstractPropertySection implements IPropertiesConstants {

	/**
	 * Its items are replaced on each setInput by loadEventFlavors, so a selection index only has
	 * meaning against whichever list was set last.
	 */
	private Combo typeCombo;
	/**
	 * The order of each flavor list is the combo index order that refresh and loadEventFlavors
	 * select by. End events offer ERROR and TERMINATE on top of the three entries in eventFlavors.
	 */
	private String[] endEventFlavors = new String[] { EventFlavor.NONE.toString(), EventFlavor.MESSAGE.toString(),
			EventFlavor.SIGNAL.toString(), EventFlavor.ERROR.toString(), EventFlavor.TERMINATE.toString() };
	private String[] eventFlavors = new String[] { EventFlavor.NONE.toString(), EventFlavor.MESSAGE.toString(),
			EventFlavor.SIGNAL.toString() };
	/**
	 * Used for boundary events whose parent step is neither a TASK invoke step nor a matching SEND
	 * or RECEIVE step; it has no NONE entry.
	 */
	private String[] boundaryEventFlavors = new String[] { EventFlavor.TIMER.toString(),
			EventFlavor.ERROR.toString(), EventFlavor.MESSAGE.toString(), EventFlavor.SIGNAL.toString() };
	/**
	 * Used for boundary events attached to a TASK invoke step; it is boundaryEventFlavors without
	 * TIMER.
	 */
	private String[] userTaskBoundaryEventFlavors = new String[] { EventFlavor.ERROR.toString(),
			EventFlavor.MESSAGE.toString(), EventFlavor.SIGNAL.toString() };
	/**
	 * Used for boundary events attached to a SEND step, or to a RECEIVE step whose event type is
	 * INTERMEDIATE_CATCH.
	 */
	private String[] sendAndReceiveBoundaryEventFlavors = new String[] { EventFlavor.TIMER.toString(),
			EventFlavor.ERROR.toString() };

	/**
	 * Replaced by the command's new step part after each flavor change, so later refreshes and
	 * changes read the replacement's model.
	 */
	private AbstractStepPart step;
	private TabbedPropertySheetPage page;
	private IWorkbenchPart workBenchPart;
	private ProcessEditor parentPart;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		// Kept so that setInput and the selection listener can call selectionChanged on the page.
		page = tabbedPropertySheetPage;
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		createClient(composite);
	}

	private void createClient(Composite composite) {
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		FormData data = new FormData();
		// The combo starts FIXED_LABEL_WIDTH pixels from the left; the label below fills the space
		// to its left, right-aligned and centered vertically on the combo.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.top = new FormAttachment(0, 4);
		typeCombo.setLayoutData(data);
		typeCombo.addSelectionListener(listener);
		CLabel labelLabel = getWidgetFactory().createCLabel(composite,
				Messages.getString("EventFlavorPropertySection.label.type")); //$NON-NLS-1$
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(typeCombo);
		data.top = new FormAttachment(typeCombo, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);
		labelLabel.setToolTipText(Messages.getString("EventFlavorPropertySection.label.type.tooltip")); //$NON-NLS-1$
	}

	@Override
	public void refresh() {
		// Compares the flavor's text with the array strings via equals; if no entry matches, the
		// combo keeps its previous selection.
		EventFlavor flavor = ((IEvent) step.getModel()).getEventFlavor();
		Object value = flavor == null ? null : flavor.toString();
		if (value != null) {
			// Follows the same split by event type as loadEventFlavors, but for boundary events it
			// only tells TASK parents apart from all others.
			if (((IEvent) step.getModel()).getEventType().equals(EventType.END)) {
				for (int i = 0; i < endEventFlavors.length; i++) {
					if (value.equals(endEventFlavors[i])) {
						typeCombo.select(i);
						break;
					}
				}
			} else if (((IEvent) step.getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
					|| ((IEvent) step.getModel()).getEventType()
							.equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
				// Returns the step the boundary event is attached to; the instanceof test below is
				// also false when this is null.
				IStep boundaryParent = ProcessEditorUtils.findBoundaryEventParent(((IStep) step.getModel()));
				if (boundaryParent instanceof IInvokeStep
						&& ((IInvokeStep) boundaryParent).getInvokeType().equals(InvokeType.TASK)) {
					for (int i = 0; i < userTaskBoundaryEventFlavors.length; i++) {
						if (value.equals(userTaskBoundaryEventFlavors[i])) {
							typeCombo.select(i);
							break;
						}
					}
				} else {
					for (int i = 0; i < boundaryEventFlavors.length; i++) {
						if (value.equals(boundaryEventFlavors[i])) {
							typeCombo.select(i);
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < eventFlavors.length; i++) {
					if (value.equals(eventFlavors[i])) {
						typeCombo.select(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		workBenchPart = part;

		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof AbstractStepPart) {
				step = (AbstractStepPart) input;
				// The flavor list and the page are only updated when the part is a ProcessEditor;
				// otherwise step changes but the combo keeps its old items and parentPart stays as
				// it was.
				if (part instanceof ProcessEditor) {
					ProcessEditor editor = (ProcessEditor) part;
					parentPart = editor;
					loadEventFlavors(editor);
					page.selectionChanged(part, selection);
				}
			}
		}
	}

	/**
	 * Example: an interrupting boundary event attached to a SEND step with flavor ERROR gets the
	 * items TIMER, ERROR; the loop compares ERROR with fromString of "TIMER", then of "ERROR", and
	 * selects index 1.
	 */
	private void loadEventFlavors(ProcessEditor editor) {
		if (((IEvent) step.getModel()).getEventType().equals(EventType.END)) {
			typeCombo.setItems(endEventFlavors);
			typeCombo.setVisibleItemCount(endEventFlavors.length);
			for (int i = 0; i < endEventFlavors.length; i++) {
				if (((IEvent) step.getModel()).getEventFlavor().equals(EventFlavor.fromString(endEventFlavors[i]))) {
					typeCombo.select(i);
					break;
				}
			}

		} else if (((IEvent) step.getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
				|| ((IEvent) step.getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
			IStep boundaryParent = ProcessEditorUtils.findBoundaryEventParent(((IStep) step.getModel()));
			if (boundaryParent instanceof IInvokeStep
					&& ((IInvokeStep) boundaryParent).getInvokeType().equals(InvokeType.TASK)) {
				typeCombo.setItems(userTaskBoundaryEventFlavors);
				typeCombo.setVisibleItemCount(userTaskBoundaryEventFlavors.length);
				for (int i = 0; i < userTaskBoundaryEventFlavors.length; i++) {
					if (((IEvent) step.getModel()).getEventFlavor()
							.equals(EventFlavor.fromString(userTaskBoundaryEventFlavors[i]))) {
						typeCombo.select(i);
						break;
					}
				}
			} else if (boundaryParent instanceof IInvokeStep
					&& (((IInvokeStep) boundaryParent).getInvokeType().equals(InvokeType.SEND)
							|| (((IInvokeStep) boundaryParent).getInvokeType().equals(InvokeType.RECEIVE)
									&& ((IInvokeReceiveStep) boundaryParent).getEventType()
											.equals(EventType.INTERMEDIATE_CATCH)))) {
				// Reached for SEND parents, or for RECEIVE parents whose event type is
				// INTERMEDIATE_CATCH; because of the &&, the cast to IInvokeReceiveStep only runs
				// once the type is RECEIVE.
				typeCombo.setItems(sendAndReceiveBoundaryEventFlavors);
				typeCombo.setVisibleItemCount(sendAndReceiveBoundaryEventFlavors.length);
				for (int i = 0; i < sendAndReceiveBoundaryEventFlavors.length; i++) {
					if (((IEvent) step.getModel()).getEventFlavor()
							.equals(EventFlavor.fromString(sendAndReceiveBoundaryEventFlavors[i]))) {
						typeCombo.select(i);
						break;
					}
				}
			} else {
				typeCombo.setItems(boundaryEventFlavors);
				typeCombo.setVisibleItemCount(boundaryEventFlavors.length);
				for (int i = 0; i < boundaryEventFlavors.length; i++) {
					if (((IEvent) step.getModel()).getEventFlavor()
							.equals(EventFlavor.fromString(boundaryEventFlavors[i]))) {
						typeCombo.select(i);
						break;
					}
				}

			}
		} else {
			typeCombo.setItems(eventFlavors);
			typeCombo.setVisibleItemCount(eventFlavors.length);
			for (int i = 0; i < eventFlavors.length; i++) {
				if (((IEvent) step.getModel()).getEventFlavor().equals(EventFlavor.fromString(eventFlavors[i]))) {
					typeCombo.select(i);
					break;
				}
			}

		}
		// Resizes the combo to fit the longest entry of the list just set.
		typeCombo.pack();
	}

	private SelectionListener listener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			if (typeCombo != null) {
				// A combo with no text, as when nothing is selected, starts no command.
				if (!typeCombo.getText().equals("")) { //$NON-NLS-1$
					// Maps the shown text back to a flavor, which relies on the items being the
					// enum constants' toString values.
					EventFlavor newType = EventFlavor.fromString(typeCombo.getText());
					IEvent eventStep = (IEvent) step.getModel();
					// The current event type is passed unchanged, so only the flavor changes.
					ChangeEventFlavorCommand cmd = new ChangeEventFlavorCommand(eventStep, parentPart, newType,
							eventStep.getEventType());
					// Executes the command and calls notify while holding cmd's monitor; notify
					// wakes any thread already waiting on cmd.
					synchronized (cmd) {
						parentPart.getViewer().getEditDomain().getCommandStack().execute(cmd);
						cmd.notify();
					}
					synchronized (cmd) {
						// Waits on cmd's monitor until it reports a new step part, ignoring
						// interrupts and checking again each time; if execute already set the
						// part, the loop ends at once.
						while (cmd.getNewStepPart() == null) {
							try {
								cmd.wait();
							} catch (InterruptedException e1) {
								// continue.
							}
						}
						step = cmd.getNewStepPart();
					}
					// Handing the replacement part to the page as the new selection lets it
					// rebuild its sections for that part.
					ISelection selection = new StructuredSelection(step);
					page.selectionChanged(workBenchPart, selection);
				}
			}
		}

		// A default selection, such as pressing Enter, is handled like a normal pick.
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	};
}
