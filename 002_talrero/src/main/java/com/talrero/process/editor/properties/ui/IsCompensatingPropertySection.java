/*
 * Shows a check box bound to the isCompensating flag of an invoke step or a container step.
 * setInput stores the selected step part and its model; every refresh disposes the previous
 * composite, builds a new one whose label includes the step's current name, and then sets the box
 * from the model. Because createComposite reads the step name, setInput must have run before
 * refresh. Clicks write the flag directly to the model.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class IsCompensatingPropertySection extends AbstractPropertySection
		implements IPropertiesConstants {

	private AbstractStepPart stepPart;
	private IStep step;
	private Button checkBox;
	private Composite parent;
	private Composite mainComposite;

	@Override
	public void createControls(final Composite parent,
			final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		// The parent's layout is replaced with a FormLayout here, once, when the section is
		// created.
		parent.setLayout(new FormLayout());
		this.parent = parent;
	}

	public void createComposite() {

		this.mainComposite = getWidgetFactory().createFlatFormComposite(parent);

		// The label is formatted with the step's name, so rebuilding on each refresh picks up a
		// renamed step.
		checkBox = getWidgetFactory().createButton(
				mainComposite,
				Messages.getString("StepPart.properties.isCompensate",
						new Object[] { this.stepPart.getStepModel().getName() }),
				SWT.CHECK);

		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		checkBox.setLayoutData(data);

		checkBox.setToolTipText(Messages
				.getString("StepPart.properties.isCompensate.tooltip"));

		checkBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent event) {
				Button button = (Button) event.widget;
				boolean selected = button.getSelection();

				// Steps that are neither invoke nor container steps ignore the click; nothing is
				// stored.
				if (step instanceof IInvokeStep) {
					((IInvokeStep) step).setIsCompensating(selected);
				} else if (step instanceof IContainerStep) {
					((IContainerStep) step).setIsCompensating(selected);
				}

			}
		});

		// Lays out and shrinks the new composite to fit its single check box.
		mainComposite.layout();
		mainComposite.pack();
	}

	@Override
	public void refresh() {

		// Disposing the old composite first keeps repeated refreshes from stacking one check box
		// per call.
		if ((mainComposite != null) && (!mainComposite.isDisposed()))
			mainComposite.dispose();

		super.refresh();

		createComposite();

		if ((step != null) && ((checkBox != null) & (!checkBox.isDisposed()))) {

			// Starts false, so a step of any other kind always shows an unticked box.
			boolean selected = false;
			if (step instanceof IInvokeStep) {

				selected = ((IInvokeStep) step).isCompensating();
			} else if (step instanceof IContainerStep) {

				selected = ((IContainerStep) step).isCompensating();
			}

			checkBox.setSelection(selected);
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection) {

			Object object = ((IStructuredSelection) selection)
					.getFirstElement();

			if (object instanceof AbstractStepPart) {
				this.stepPart = (AbstractStepPart) object;
				this.step = this.stepPart.getStepModel();
			}
		}
	}
}
