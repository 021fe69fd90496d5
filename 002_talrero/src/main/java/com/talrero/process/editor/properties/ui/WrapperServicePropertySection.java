/*
 * Edits a step's wrapper service local part in a text field. For some event steps it adds a
 * checkbox that sets whether the start step service is required, and the checkbox enables or
 * disables the text field. setInput takes the step model from an AbstractStepPart, decides whether
 * the checkbox applies, and moves this property listener to the new step. Each refresh disposes
 * the whole composite, rebuilds it, and loads the stored name into the field. Text and checkbox
 * edits are written straight to the model. The model's "wrapperService" and
 * "isStartStepServiceRequired" events then mark the current process dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class WrapperServicePropertySection extends AbstractPropertySection
		implements PropertyChangeListener, IPropertiesConstants {
	private IStep wrapper;
	private Text wrapperServiceName;
	private CLabel wrapperServiceLabel;
	/**
	 * Subtracted from the left offset and added to the right one. The field therefore starts at
	 * FIXED_LABEL_WIDTH + 1 pixels and ends 1 pixel inside the right edge.
	 */
	private static final int ADJUSTMENT = -1;
	private Button checkBox;
	private IReceiveStep receiveStep;
	private Composite composite;
	private Composite parent;

	/**
	 * Writes to the model on every modification. The setText in refresh also triggers it, writing
	 * back the value just read.
	 */
	private ModifyListener listener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent arg0) {
			if (wrapper != null && wrapperServiceName != null
					&& !wrapperServiceName.isDisposed()) {
				wrapper.setWrapperServiceLocalPart(wrapperServiceName.getText());
			}
		}
	};

	private SelectionListener checkboxListener = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only attached when receiveStep is non-null at build time. The text field is enabled
			// exactly while the checkbox is ticked.
			receiveStep.setIsServiceRequired(checkBox.getSelection());
			wrapperServiceName.setEnabled(checkBox.getSelection());
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {

		}
	};

	public WrapperServicePropertySection() {
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		this.parent = parent;
	}

	private void createUI() {

		composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new FormLayout());

		// The checkbox exists only for steps that setInput accepted as receive steps.
		if (receiveStep != null) {
			checkBox = getWidgetFactory().createButton(
					composite,
					Messages.getString("StepPart.properties.isStartStepServiceRequired"), SWT.CHECK); //$NON-NLS-1$

			FormData data = new FormData();
			data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
			data.top = new FormAttachment(0, 4);
			checkBox.setLayoutData(data);
			checkBox.setToolTipText(Messages.getString("StepPart.properties.isStartStepServiceRequired.tooltip")); //$NON-NLS-1$
			checkBox.addSelectionListener(checkboxListener);
		}

		Composite serviceComposite = getWidgetFactory().createFlatFormComposite(
				composite);
		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH - ADJUSTMENT);
		data.right = new FormAttachment(100, ADJUSTMENT);

		// checkBox is never reset to null, so after a rebuild for a step without a checkbox it
		// still refers to the disposed button. The isDisposed check then falls back to attaching
		// at the top.
		if (checkBox != null && !checkBox.isDisposed()) {
			data.top = new FormAttachment(checkBox, 4, SWT.BOTTOM);
		} else {
			data.top = new FormAttachment(0, 4);
		}

		serviceComposite.setLayoutData(data);

		serviceComposite.setLayout(new GridLayout(2, false));

		wrapperServiceName = getWidgetFactory().createText(serviceComposite, ""); //$NON-NLS-1$	
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		wrapperServiceName.setLayoutData(gridData);

		wrapperServiceName.addModifyListener(listener);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The label spans from the left edge to the service field and is vertically centered on
		// it.
		data.right = new FormAttachment(serviceComposite);
		data.top = new FormAttachment(serviceComposite, 0, SWT.CENTER);

		wrapperServiceLabel = getWidgetFactory().createCLabel(
				composite,
				Messages.getString("WrapperServicePropertySection.wrapperServiceLabel")); //$NON-NLS-1$
		wrapperServiceLabel.setLayoutData(data);
		wrapperServiceLabel.setAlignment(SWT.RIGHT);
		wrapperServiceLabel.setToolTipText(Messages
				.getString("WrapperServicePropertySection.wrapperService.tooltip")); //$NON-NLS-1$

		// Runs after all widgets exist, because it sets both the checkbox and the enabled state of
		// the text field.
		initValues();

		// refresh layout
		parent.layout(true, true);
	}

	private void initValues() {
		if (receiveStep != null) {
			// When there is no receive step, the text field keeps its default enabled state.
			if (checkBox != null && !checkBox.isDisposed()) {
				checkBox.setSelection(receiveStep.getIsServiceRequired());
				wrapperServiceName.setEnabled(receiveStep.getIsServiceRequired());
			}
		}
	}

	@Override
	public void refresh() {

		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}

		createUI();

		if (wrapper != null && wrapperServiceName != null
				&& !wrapperServiceName.isDisposed()) {
			// A null local part is shown as an empty field.
			wrapperServiceName
					.setText(wrapper.getWrapperServiceLocalPart() != null ? wrapper
							.getWrapperServiceLocalPart()
							: ""); //$NON-NLS-1$
		}

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Selections that are not step parts keep the previous wrapper and receiveStep.
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection)
					.getFirstElement();
			if (input instanceof AbstractStepPart) {
				IStep stepModel = ((AbstractStepPart) input).getStepModel();

				if (showCheckbox(stepModel)) {
					receiveStep = (IReceiveStep) stepModel;
				} else {
					receiveStep = null;
				}

				if (wrapper != null) {
					// Detached first so the previously shown step stops marking the process dirty.
					wrapper.removePropertyChangeListener(this);
				}

				wrapper = stepModel;
				wrapper.addPropertyChangeListener(this);

			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("wrapperService") ||
				evt.getPropertyName().equals("isStartStepServiceRequired")) { //$NON-NLS-1$
			ProcessEditorUtils.setCurrentProcessDirty();
		}

	}

	/**
	 * Returns true only for an IEvent whose flavor is not NONE and that is not a receive step
	 * allowing a synchronous reply. Its type must also be outside the five intermediate, boundary
	 * and end cases below, and advanced properties must be switched on.
	 */
	private boolean showCheckbox(IStep step) {
		if (step instanceof IEvent) {
			IEvent evt = (IEvent) step;
			if (evt.getEventFlavor() == IEvent.EventFlavor.NONE) {
				return false;
			}
			if (evt instanceof IReceiveStep) {
				if (((IReceiveStep) evt).allowsSynchronousReply()) {
					return false;
				}
			}

			// These five cases fall through to return false; any other event type goes on to the
			// advanced-properties check.
			switch (evt.getEventType()) {
			case INTERMEDIATE_CATCH:
			case INTERMEDIATE_THROW:
			case INTERMEDIATE_BOUNDARY_INTERRUPTING:
			case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
			case END:
				return false;	
			}
			
			return ProcessEditorUtils.shouldShowAdvancedProperties();
		}

		return false;
	}
}
