/*
 * Shows a read-only drop-down of invoke types for the selected step in a tabbed property sheet and
 * turns each pick into a ChangeInvokeTypeAction run against the step's model. setInput records the
 * selected step part and, only when the part is a ProcessEditor, fills the combo and forwards the
 * selection to the page. refresh reads the "invokeType" property through the step's
 * IPropertySource adapter and selects the entry at the same position in taskTypes. The combo items
 * and taskTypes share one order, so a combo index and an array index name the same type.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.actions.ChangeInvokeTypeAction;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class InvokeTypePropertySection extends AbstractPropertySection
		implements IPropertiesConstants {
	private Combo typeCombo;
	/**
	 * Position in this array is the combo index that refresh selects, so a stored value is shown
	 * by finding it here. WEBSERVICE is not listed; refresh shows it as the ISSERVICE entry at
	 * index 1.
	 */
	private String[] taskTypes = { IInvokeStep.InvokeType.EMPTY.toString(),
			IInvokeStep.InvokeType.ISSERVICE.toString(),
			IInvokeStep.InvokeType.TASK.toString(),
			IInvokeStep.InvokeType.MANUAL.toString(),
			IInvokeStep.InvokeType.RULE.toString(),
			IInvokeStep.InvokeType.RECEIVE.toString(),
			IInvokeStep.InvokeType.SEND.toString() };
	private AbstractStepPart step;
	private TabbedPropertySheetPage page;
	private IWorkbenchPart workBenchPart;
	private ProcessEditor parentPart;

	@Override
	public void createControls(final Composite parent,
			final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		// setInput forwards selections to this page, so it must be set before the first setInput
		// call.
		this.page = tabbedPropertySheetPage;

		final Composite composite = getWidgetFactory().createFlatFormComposite(
				parent);

		this.createClient(composite);
	}

	private void createClient(final Composite composite) {

		// READ_ONLY limits the text to one of the items, so widgetSelected sees either an item
		// string or an empty string when nothing is chosen.
		typeCombo = new Combo(composite, SWT.READ_ONLY);

		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.top = new FormAttachment(0, 4);
		typeCombo.setLayoutData(data);
		typeCombo.addSelectionListener(listener);

		final CLabel labelLabel = getWidgetFactory().createCLabel(composite,
				com.talrero.process.editor.Messages.getString("StepPart.properties.invokeType"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The label stretches from the left edge up to the combo, which starts FIXED_LABEL_WIDTH
		// pixels in.
		data.right = new FormAttachment(typeCombo);
		data.top = new FormAttachment(typeCombo, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);

		labelLabel
				.setToolTipText(com.talrero.process.editor.Messages
						.getString("InvokeTypePropertySection.invokeType.tooltip"));
	}

	@Override
	public void refresh() {
		// Needs step to have been set by setInput and the part to supply an IPropertySource
		// adapter.
		final IPropertySource properties = (IPropertySource) step
				.getAdapter(IPropertySource.class);

		Object value = properties.getPropertyValue("invokeType");
		// Treat webservice just like isservice.
		if (value != null) {
			if (value.equals(IInvokeStep.InvokeType.WEBSERVICE.toString())) {
				value = IInvokeStep.InvokeType.ISSERVICE.toString();
			}
			// A value that matches no entry, or a null value, leaves the combo's current selection
			// unchanged.
			for (int i = 0; i < taskTypes.length; i++) {
				if (value.equals(taskTypes[i])) {
					typeCombo.select(i);
					break;
				}
			}
		}
	}

	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		super.setInput(part, selection);

		this.workBenchPart = part;

		if (selection instanceof IStructuredSelection) {
			Object object = ((IStructuredSelection) selection)
					.getFirstElement();
			if (object instanceof AbstractStepPart) {
				this.step = (AbstractStepPart) object;
				// For any other part the combo is not filled and parentPart keeps its previous
				// value.
				if (part instanceof ProcessEditor) {

					parentPart = (ProcessEditor) part;
					// Load all the invoke types into the drop down
					loadInvokeTypes(parentPart);
					page.selectionChanged(part, selection);
				}
			}
		}
	}

	private void loadInvokeTypes(ProcessEditor parentPart) {

		// setItems replaces the list on every setInput and clears the selection, which refresh
		// then restores from the model.
		typeCombo.setItems(taskTypes);

		typeCombo.setVisibleItemCount(taskTypes.length);
	}

	private SelectionListener listener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent event) {
			// Pressing Enter or another default-selection gesture is treated the same as a click.
			widgetSelected(event);
		}

		public void widgetSelected(SelectionEvent event) {
			if ((typeCombo != null)
					&& (typeCombo.getText().equals("") == false)) {
				// The text is a toString value from taskTypes, so fromString has to accept those
				// strings to get the enum back.
				IInvokeStep.InvokeType newType = IInvokeStep.InvokeType
						.fromString(typeCombo.getText());
				ChangeInvokeTypeAction taskTypeAction = new ChangeInvokeTypeAction(
						(IInvokeStep) step.getStepModel(), parentPart, newType);
				taskTypeAction.run();
			}
		}
	};
}
