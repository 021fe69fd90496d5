/*
 * Shows a property tab with one checkbox that controls whether the business process diagram
 * generates dead paths for unsynchronized joins. setInput finds the diagram through the selected
 * container part's step model and its parent pool. refresh copies the diagram's flag into the
 * checkbox, and the checkbox listener writes the user's choice back. Both directions do nothing
 * until setInput has found a diagram, so bpd stays null while the selection is not a
 * ContainerPart.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class DeadPathProcessPropertySection extends AbstractPropertySection
		implements IPropertiesConstants {
	private ContainerPart processCanvas;
	private IBusinessProcessDiagram bpd;
	private Button dpUnSynchJoinCheckbox;

	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		// Create a composite for this property sheet/tab
		Composite flatComposite = getWidgetFactory().createFlatFormComposite(
				parent);

		// Group of Dead Path properties
		Group composite = getWidgetFactory().createGroup(flatComposite,
				Messages.getString("DeadPathProcessPropertySection.groupLabel")); //$NON-NLS-1$

		// Dead path options stay enabled by default. Only a GenerateDeadpath system property equal
		// to "false" in any letter case, such as "FALSE", disables the whole group; an unset or
		// any other value keeps it on.
		boolean genDP = true;
		String generateDeadpath = System.getProperty("GenerateDeadpath");
		if(generateDeadpath!=null && generateDeadpath.toLowerCase().equals("false"))
			genDP = false;
		// Disable Dead path properties when generate deadpath = false
		if(!genDP)
			composite.setEnabled(false);
		
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		getWidgetFactory().paintBordersFor(composite);

		// Attaching all four sides at 0% and 100% stretches the group over the whole flat form
		// composite.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		composite.setLayoutData(data);

		dpUnSynchJoinCheckbox = getWidgetFactory().createButton(composite,
				Messages.getString("DeadPathProcessPropertySection.unSynchJoinLabel"), SWT.CHECK); //$NON-NLS-1$

		// Set up layout constraints for button
		GridData gdata = new GridData(SWT.LEFT, SWT.FILL, true, true);
		dpUnSynchJoinCheckbox.setLayoutData(gdata);

		// Each click pushes the new checked state straight into the diagram; the default-selection
		// callback is left empty.
		dpUnSynchJoinCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (bpd != null) {
					bpd.setIsGenerateUnSynchJoinDeadPath(dpUnSynchJoinCheckbox
							.getSelection());
				}
			}
		});

		// If no diagram has been set yet, bpd is null and the checkbox keeps its initial state.
		refresh();
	}

	public void refresh() {
		super.refresh();

		if (bpd != null) {
			// In SWT a programmatic setSelection does not fire the selection listener, so a
			// refresh does not write the value back to the diagram.
			dpUnSynchJoinCheckbox.setSelection(bpd
					.getIsGenerateUnSynchJoinDeadPath());
		}
	}

	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			// Selections of other types leave processCanvas and bpd pointing at the previous
			// input.
			if (input instanceof ContainerPart) {
				processCanvas = (ContainerPart) input;
				// The container's model is cast to IStep, and the diagram is reached through that
				// step's parent pool.
				bpd = ((IStep) processCanvas.getModel()).getParentPool()
						.getBusinessProcessDiagram();
			}
		}
	}
}
