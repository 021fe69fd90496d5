/*
 * Shows a check box that edits the "isDynamicReferenceProcessStep" property of a selected invoke
 * step part through its IPropertySource adapter. setInput stores the step part and, for a
 * ProcessEditor part, the editor and page selection; refresh disposes and rebuilds the controls,
 * refetches the property source and loads the box from it. A click writes the value, flags the
 * current process dirty, and then sends the page two selection changes, first the editor and then
 * the step, when both the editor and the workbench part are known.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;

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
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IsDynamicReferenceProcessPropertySection extends
		AbstractPropertySection implements IPropertiesConstants {
	private InvokeStepPart dynamicStep;
	private Button checkBox;
	private IPropertySource properties;
	private Composite parent;
	private Composite mainComposite;
	private IWorkbenchPart workBenchPart;
	private ProcessEditor parentPart;
	private TabbedPropertySheetPage page;

	@Override
	public void createControls(final Composite parent,
			final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		// Kept for the selection calls in setInput and in the check box listener.
		this.page = tabbedPropertySheetPage;
		// The parent's layout becomes a FormLayout once, when the section is created.
		parent.setLayout(new FormLayout());
		this.parent = parent;
	}

	public void createComposite() {
		this.mainComposite = getWidgetFactory().createFlatFormComposite(parent);
		// The label includes the step's name, so setInput must have stored dynamicStep before the
		// first refresh.
		checkBox = getWidgetFactory().createButton(
				mainComposite,
				Messages.getString(
						"StepPart.properties.isDynamicReferenceProcessStepLabel",
						new Object[] { dynamicStep.getStepModel().getName() }),
				SWT.CHECK);

		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		checkBox.setLayoutData(data);
		checkBox.setToolTipText(Messages
				.getString("IsDynamicReferenceProcessPropertySection.isDynamicStep.tooltip"));

		checkBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
				try {
					// Both fields are set only by a setInput with a ProcessEditor part; otherwise
					// the page is not re-selected.
					if (parentPart != null && workBenchPart != null) {
						// Selecting the editor first makes the second call a change from a
						// different element back to the step.
						ISelection selection = new StructuredSelection(
								parentPart);
						page.selectionChanged(workBenchPart, selection);
						selection = new StructuredSelection(dynamicStep);
						page.selectionChanged(workBenchPart, selection);
					}
				} catch (Exception ex) {
					// Failures here are printed and not rethrown, so the check box stays usable.
					ex.printStackTrace();
				}
			}

			public void widgetSelected(final SelectionEvent event) {
				final Button button = (Button) event.widget;
				final boolean selected = button.getSelection();

				// Uses the property source fetched in the last refresh, so refresh must run before
				// the first click; the boolean is autoboxed to Boolean.
				properties
						.setPropertyValue("isDynamicReferenceProcessStep", selected);
				ProcessEditorUtils.setCurrentProcessDirty();
				// Exceptions from the two re-selection calls are swallowed here, unlike in
				// widgetDefaultSelected.
				try {
					if (parentPart != null && workBenchPart != null) {
						ISelection selection = new StructuredSelection(
								parentPart);
						page.selectionChanged(workBenchPart, selection);
						selection = new StructuredSelection(dynamicStep);
						page.selectionChanged(workBenchPart, selection);
					}
				} catch (Exception e1) {
				}
			}
		});
		mainComposite.layout();
		mainComposite.pack();
	}

	@Override
	public void refresh() {
		if ((mainComposite != null) && (!mainComposite.isDisposed()))
			mainComposite.dispose();
		super.refresh();
		createComposite();
		// Refetched on every refresh so the listener writes to the adapter of the step now shown.
		this.properties = (IPropertySource) dynamicStep
				.getAdapter(IPropertySource.class);

		final Object value = properties.getPropertyValue("isDynamicReferenceProcessStep");
		// The cast unboxes, so the property must be a non-null Boolean.
		checkBox.setSelection((Boolean) value);
	}

	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		super.setInput(part, selection);
		this.workBenchPart = part;
		if (selection instanceof IStructuredSelection) {
			final Object object = ((IStructuredSelection) selection)
					.getFirstElement();
			// Only InvokeStepPart selections are taken; any other selection keeps the previous
			// step.
			if (object instanceof InvokeStepPart) {
				dynamicStep = (InvokeStepPart) object;
				if (part instanceof ProcessEditor) {
					parentPart = (ProcessEditor) part;
					page.selectionChanged(part, selection);
				}

			}
		}
	}

}
