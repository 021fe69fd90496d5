/*
 * Renders two radio buttons that switch an event step between intermediate throw and intermediate
 * catch. createControls must run first, because it stores the parent composite and tabbed page
 * that createComposite and the listeners use later. setInput records the workbench part, then
 * takes the EventStepEditPart and its IEvent model from the first selected element. Each refresh
 * disposes the button composite, rebuilds it, and checks the button that matches the model's
 * current event type. Picking a button writes the new type to the model, then posts an empty
 * selection followed by the same edit part back to the page.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventType;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

// event step properties section used to choose between throw and catch event type
public class ThrowCatchPropertySection extends AbstractPropertySection
		implements IPropertiesConstants {

	private EventStepEditPart stepPart;
	private IEvent step;
	private Button throwButton;
	private Button catchButton;
	private Composite parent;
	private Composite mainComposite;
	private TabbedPropertySheetPage page;
	private IWorkbenchPart part;
	private ISelection selection;

	public ThrowCatchPropertySection() {
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		// Kept so the button listeners can post selections back to the page after the event type
		// changes.
		page = aTabbedPropertySheetPage;
		parent.setLayout(new FormLayout());

		this.parent = parent;

	}

	public void createComposite() {

		// A fresh composite is built on every refresh; refresh disposes the previous one first so
		// the buttons are not duplicated.
		mainComposite = getWidgetFactory().createFlatFormComposite(parent);

		// The label is formatted with the step's name as its argument, so stepPart must already be
		// set by setInput.
		throwButton = getWidgetFactory().createButton(
				mainComposite,
				Messages.getString("StepPart.properties.throwEvent", new Object[] { stepPart
						.getStepModel().getName() }), SWT.RADIO); //$NON-NLS-1$
		FormData data = new FormData();
		// The throw button starts FIXED_LABEL_WIDTH pixels from the left edge, which lines it up
		// with the value column of the other sections.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.top = new FormAttachment(0, 4);
		throwButton.setLayoutData(data);
		throwButton.setToolTipText(Messages
				.getString("StepPart.properties.throwEvent")); //$NON-NLS-1$
		throwButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio button that loses selection as well as
				// to the one that gains it, so only the newly selected button acts.
				boolean selected = ((Button) e.widget).getSelection();

				if (selected) {
					step.setEventType(EventType.INTERMEDIATE_THROW);

					try {
						if (part != null) {
							// Clearing the selection and then selecting the same edit part again
							// makes the page see a real change, so it re-reads the sections for
							// the step's new type.
							ISelection selection = new StructuredSelection();
							page.selectionChanged(part, selection);

							selection = new StructuredSelection(stepPart);
							page.selectionChanged(part, selection);
						}
					} catch (Exception ex) {
						// Any failure while reposting the selection is dropped, and the event type
						// already written to the model stays.
						return;
					}
				}
			}
		});

		catchButton = getWidgetFactory().createButton(
				mainComposite,
				Messages.getString("StepPart.properties.catchEvent", new Object[] { stepPart //$NON-NLS-1$
						.getStepModel().getName() }), SWT.RADIO);
		data = new FormData();
		// Attached to the throw button's right side, so the catch button sits directly after it on
		// the same row.
		data.left = new FormAttachment(throwButton, 0);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		catchButton.setLayoutData(data);
		catchButton.setToolTipText(Messages
				.getString("StepPart.properties.catchEvent")); //$NON-NLS-1$
		catchButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = ((Button) e.widget).getSelection();

				if (selected) {
					// Same reposting sequence as the throw button, with the catch type.
					step.setEventType(EventType.INTERMEDIATE_CATCH);

					try {
						if (part != null) {
							ISelection selection = new StructuredSelection();
							page.selectionChanged(part, selection);

							selection = new StructuredSelection(stepPart);
							page.selectionChanged(part, selection);
						}
					} catch (Exception ex) {
						return;
					}
				}
			}

		});
		mainComposite.layout();
		mainComposite.pack();
	}

	@Override
	public void refresh() {
		if (mainComposite != null && !mainComposite.isDisposed()) {
			// Dispose only if the composite is still alive; it may already have been disposed
			// together with its parent.
			mainComposite.dispose();
		}
		super.refresh();

		createComposite();

		// With no event model the buttons are left unchecked.
		if (step == null || !(throwButton != null & !throwButton.isDisposed())) {
			return;
		}

		// A type that is neither intermediate throw nor intermediate catch leaves both buttons
		// unchecked.
		if (step.getEventType().equals(EventType.INTERMEDIATE_THROW)) {
			throwButton.setSelection(true);
			catchButton.setSelection(false);

		} else if (step.getEventType().equals(EventType.INTERMEDIATE_CATCH)) {
			throwButton.setSelection(false);
			catchButton.setSelection(true);
		}

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		this.part = part;
		this.selection = selection;

		// Any other kind of selection leaves stepPart and step pointing at the previous event,
		// while part and selection are still updated.
		if (selection instanceof IStructuredSelection) {

			Object input = ((IStructuredSelection) selection)
					.getFirstElement();
			if (input instanceof EventStepEditPart) {
				stepPart = (EventStepEditPart) input;
				// The cast assumes that an event step part's model always implements IEvent.
				step = (IEvent) (stepPart.getStepModel());
			}
		}
	}
}
