/*
 * Shows a collapsible group holding one checkbox bound to the process diagram's
 * fail-process-on-step-failure flag. setInput finds the diagram from the selected container part's
 * model through its parent pool. refresh copies the flag into the checkbox, and toggling the
 * checkbox writes it straight back to the diagram without a command. The group starts collapsed
 * and lays itself out again when expanded.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Section for setting exception handling policy
 */
public class ExceptionHandlingPolicyPropertySection extends AbstractPropertySection implements IPropertiesConstants {

	private ContainerPart processCanvas;
	private IBusinessProcessDiagram bpd;
	private Button failStatusPolicyCheckbox;
	private ExpandableComposite composite;
	private Composite flatComposite;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		parent.setLayout(new FormLayout());

		// The flat composite is attached to all four edges of the parent so that it fills the
		// whole section.
		flatComposite = getWidgetFactory().createFlatFormComposite(parent);
		// Created with the EXPANDED style, but setExpanded(false) further down makes the group
		// start collapsed.
		composite = getWidgetFactory().createExpandableComposite(flatComposite,
				ExpandableComposite.TWISTIE | ExpandableComposite.TREE_NODE | ExpandableComposite.CLIENT_INDENT
						| ExpandableComposite.EXPANDED);
		composite.setText(Messages.getString("ExceptionHandlingPolicy.groupLabel")); //$NON-NLS-1$

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		flatComposite.setLayoutData(data);
		composite.addExpansionListener(expansionListener);

		failStatusPolicyCheckbox = getWidgetFactory().createButton(composite,
				Messages.getString("ExceptionHandlingPolicy.failProcessOnStepFailure"), SWT.CHECK); //$NON-NLS-1$
		GridData gdata = new GridData(SWT.LEFT, SWT.FILL, true, true);
		failStatusPolicyCheckbox.setLayoutData(gdata);
		failStatusPolicyCheckbox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// no action.
			}

			public void widgetSelected(SelectionEvent e) {
				// bpd stays null until a ContainerPart has been selected, and clicks before that
				// are ignored.
				if (bpd != null) {
					bpd.setFailProcessOnStepFailure(failStatusPolicyCheckbox.getSelection());
				}
			}
		});
		// Making the checkbox the client means the twistie shows and hides it.
		composite.setClient(failStatusPolicyCheckbox);
		composite.setExpanded(false);
		// bpd is set at this point only if setInput has already run; otherwise the guard in
		// refresh skips the update.
		refresh();
	}

	// Listener to handle the expand/collapse of the
	// section
	private IExpansionListener expansionListener = new IExpansionListener() {

		public void expansionStateChanged(ExpansionEvent e) {
			ExpandableComposite section = (ExpandableComposite) e.getSource();
			// A true state means the group was just expanded and the layout is rebuilt to make
			// room for the checkbox; collapsing does nothing.
			if (e.getState()) {
				ProcessEditorUtils.revalidateLayout(section);
			}
		}

		public void expansionStateChanging(ExpansionEvent e) {
			// Nothing to do
		}
	};

	@Override
	public void refresh() {
		super.refresh();
		// Skips the update when no diagram is known yet or the checkbox is missing or disposed.
		if (bpd != null && failStatusPolicyCheckbox != null && !failStatusPolicyCheckbox.isDisposed()) {
			failStatusPolicyCheckbox.setSelection(bpd.isFailProcessOnStepFailure());
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof ContainerPart) {
				processCanvas = (ContainerPart) input;
				// The diagram is reached as container model (cast to IStep), then its parent pool,
				// then that pool's diagram. A selection that is not a ContainerPart keeps the
				// previous canvas and diagram.
				bpd = ((IStep) processCanvas.getModel()).getParentPool().getBusinessProcessDiagram();
			}
		}
	}
}
