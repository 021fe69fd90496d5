/*
 * Shows a check box for the escalate-failure flag of a terminate step. setInput stores the
 * selected step part and its model; each refresh disposes the previous composite, builds a new
 * check box, and sets it from the model. Clicks write the flag only when the step is an
 * ITerminateStep.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.TerminateStatus;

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

public class IsEscalateFailurePropertySection extends AbstractPropertySection implements IPropertiesConstants {
	
	private AbstractStepPart stepPart;
	private IStep step;
	private Button checkBox;
	private Composite mainComposite;
	private Composite parent;
	
	@Override
	public void createControls (final Composite parent,
        final TabbedPropertySheetPage tabbedPropertySheetPage) {
		
	    super.createControls (parent, tabbedPropertySheetPage);
	    
	    // The parent gets a FormLayout once, when the section is created.
	    parent.setLayout(new FormLayout());
	    this.parent = parent;
	}
	  
	public void createComposite() {

		this.mainComposite = getWidgetFactory().createFlatFormComposite(parent);

		// Unlike the other sections' labels, this label is a fixed message with no step name, so
		// it doesn't depend on the selection.
		checkBox = getWidgetFactory().createButton(mainComposite,
				Messages.getString("IsEscalateFailurePropertySection.escalateFailuer"),
				SWT.CHECK);

		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		checkBox.setLayoutData(data);
		checkBox.setToolTipText(Messages.getString("IsEscalateFailurePropertySection.escalateFailure.tooltip"));

		checkBox.addSelectionListener(new SelectionListener() {
		
		public void widgetDefaultSelected (SelectionEvent e) {}
		public void widgetSelected (SelectionEvent event) {
		
		Button button = (Button) event.widget;
		boolean selected = button.getSelection ();
		
		// For any other step type the click is not stored anywhere.
		if(step instanceof ITerminateStep) {
		((ITerminateStep) step).setEscalateFailure(selected);
		}
		}
		});

		mainComposite.layout();
		mainComposite.pack();
	}

	@Override
	public void refresh() {

		// Dispose the old composite so repeated refreshes don't pile up check boxes.
		if ((mainComposite != null) && (!mainComposite.isDisposed()))
		mainComposite.dispose();

		super.refresh();

		createComposite();

		if((step != null) && ((checkBox != null) & (!checkBox.isDisposed()))) {

		// Starts true: a box for any step other than a terminate step with FAIL status shows
		// ticked, whatever the stored flag. For example, a terminate step with a non-FAIL status
		// shows ticked, and one with FAIL shows its stored flag.
		boolean selected = true;

		// A terminate step must have a non-null status here, since equals is called on it.
		if(step instanceof ITerminateStep && ((ITerminateStep)step).getTerminateStatus().equals(TerminateStatus.FAIL)) {
		selected = ((ITerminateStep) step).isEscalateFailure();
		}
		checkBox.setSelection(selected);
		}
		}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
	         
		if(selection instanceof IStructuredSelection) {
		        
				Object object = ((IStructuredSelection) selection).getFirstElement();
				
				if(object instanceof AbstractStepPart) {
					
					this.stepPart = (AbstractStepPart) object;
					
					this.step = this.stepPart.getStepModel();
				}
			}
	}

}
