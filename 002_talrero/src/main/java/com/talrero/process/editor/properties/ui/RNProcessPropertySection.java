/*
 * Shows one checkbox in a tabbed property sheet section and keeps it in step with the business
 * process diagram's RN synchronous flag. setInput finds the diagram through the selected
 * ContainerPart, its step model and that step's parent pool, and stores it in bpd. refresh copies
 * the flag into the checkbox, and clicking the checkbox writes the flag back to the diagram.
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

public class RNProcessPropertySection extends AbstractPropertySection implements IPropertiesConstants {

	private ContainerPart processCanvas;
	/**
	 * Stays null until a ContainerPart is selected, and every read or write of the flag checks it
	 * first.
	 */
	private IBusinessProcessDiagram bpd;
	private Button rnSynchCheckbox;

	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
	
		Composite flatComposite = getWidgetFactory().createFlatFormComposite(parent);

		Group composite = getWidgetFactory().createGroup(flatComposite, Messages.getString("RNProcessPropertySection.groupLabel")); //$NON-NLS-1$
		composite.setLayout(new GridLayout());
		getWidgetFactory().paintBordersFor(composite);
	
		// Attachments at 0 and 100 percent pin all four edges of the group to the flat composite,
		// so it fills the section.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100,0);
		data.bottom = new FormAttachment(100,0);
		composite.setLayoutData(data);
		
		rnSynchCheckbox = getWidgetFactory().createButton(composite, Messages.getString("RNProcessPropertySection.rnSyncLabel"), SWT.CHECK); 
		GridData gdata = new GridData(SWT.LEFT, SWT.FILL, true, true);
		rnSynchCheckbox.setLayoutData(gdata);
		rnSynchCheckbox
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
					}
	
					// Without a diagram, a click changes only the widget's own state.
					public void widgetSelected(SelectionEvent e) {
						if (bpd != null) {
							bpd.setIsRNSynchronous(rnSynchCheckbox.getSelection());						
						}
					}
				});
		
		// If bpd is still null here, the checkbox keeps its default unchecked state.
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		
		if (bpd != null) {
			rnSynchCheckbox.setSelection(bpd.getIsRNSynchronous());
		}
	}
	
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		
		// Only the first selected element counts, and other selections leave the earlier diagram
		// in place.
		if (selection instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection)selection).getFirstElement();
			if (o instanceof ContainerPart) {
				this.processCanvas = (ContainerPart)o;
				// The cast needs the part's model to be an IStep, or a ClassCastException is
				// thrown.
				this.bpd =  ((IStep)processCanvas.getModel()).getParentPool().getBusinessProcessDiagram();
			} 
		}
	}
}
