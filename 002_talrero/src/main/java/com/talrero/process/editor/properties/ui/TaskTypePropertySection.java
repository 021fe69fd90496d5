/*
 * Shows a Type row of two radio buttons in a tabbed property sheet that switches an invoke step
 * between the TASK and CASE sub-types. setInput binds the section to the selected step part, moves
 * its property change listener onto that step's model and refreshes. A radio click writes the
 * chosen sub-type into the model, clears the data used by the other sub-type, then feeds the
 * selection back to the page so the tabs are rebuilt. refresh and propertyChange keep the buttons
 * matched to the model's sub-type. setInput and the listener use the page saved by createControls,
 * so createControls has to run first.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TaskTypePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {
	private AbstractStepPart step;
	private TabbedPropertySheetPage page;
	private Button taskBtn;
	private Button caseBtn;
	private IWorkbenchPart part;
	private ProcessEditor processEditor;
	
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		parent.setLayout(new FormLayout());
		page = tabbedPropertySheetPage;
		Composite btnComposite = getWidgetFactory().createComposite(parent);
		btnComposite.setLayout(new GridLayout(2, false));
		FormData data = new FormData();
		// Starts the buttons just past FIXED_LABEL_WIDTH so that the Type label fits in the column
		// to their left.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH+2);
		data.right = new FormAttachment(100, -11);
		data.top = new FormAttachment(0, 4);
		btnComposite.setLayoutData(data);
		taskBtn = getWidgetFactory().createButton(btnComposite, "Task", SWT.RADIO);
		// The stored sub-type lets one shared listener tell which button was clicked without
		// comparing widgets.
		taskBtn.setData(InvokeSubType.TASK);
		taskBtn.addSelectionListener(btnListener);
		caseBtn = getWidgetFactory().createButton(btnComposite, "Case", SWT.RADIO);
		caseBtn.setData(InvokeSubType.CASE);
		caseBtn.addSelectionListener(btnListener);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The label ends 6 pixels before the buttons and is centred on them vertically.
		data.right = new FormAttachment(btnComposite, -6);
		data.top = new FormAttachment(btnComposite, 0, SWT.CENTER);
		CLabel fieldLabel = getWidgetFactory().createCLabel(parent, "Type");
		fieldLabel.setLayoutData(data);
		fieldLabel.setAlignment(SWT.RIGHT);
		fieldLabel.setToolTipText("Choose whether this user task invokes a Task Engine task or an Agile Apps Case");
	}
	private SelectionListener btnListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// SWT sends a selection event to the radio being turned off as well as the one turned
			// on, so only the button that is now selected acts.
			if (e.getSource() instanceof Button && ((Button)e.getSource()).getSelection()) {
				IStep model = (IStep)step.getModel();
				if (model != null && model instanceof IInvokeStep) {
					IInvokeStep invokeStep = (IInvokeStep)model;
					invokeStep.setInvokeSubType(((InvokeSubType)((Button)e.getSource()).getData()));
					// Switching to CASE blanks the invoke name and id with empty strings, while
					// switching to TASK drops the task case by setting it to null.
					if (invokeStep.getInvokeSubType().equals(InvokeSubType.CASE)) {
						invokeStep.setInvokeName("");
						invokeStep.setInvokeId("");
					} else {
						invokeStep.setTaskCase(null);
					}
					try {
						// select the editor and then the step again so the property tabs are rebuilt for the new type
						if (processEditor != null && part != null) {
							ISelection selection = new StructuredSelection(processEditor);
							page.selectionChanged(part, selection);
							selection = new StructuredSelection(step);
				            page.selectionChanged(part, selection);
						}
					} catch(Exception e1) {}
				}
			}
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};
	
	@Override
	public void refresh() {
		super.refresh();
		if (taskBtn != null && !taskBtn.isDisposed() && caseBtn != null && !caseBtn.isDisposed()) {
			// If the sub-type is neither TASK nor CASE, neither branch below runs and the buttons
			// keep their old state.
			IStep model = (IStep)step.getModel();
			if (model != null && model instanceof IInvokeStep) {
				IInvokeStep invokeStep = (IInvokeStep)model;
				if (invokeStep.getInvokeSubType().equals(InvokeSubType.TASK)) {
					taskBtn.setSelection(true);
					caseBtn.setSelection(false);
				} else if (invokeStep.getInvokeSubType().equals(InvokeSubType.CASE)) {
					caseBtn.setSelection(true);
					taskBtn.setSelection(false);
				}
			}
		}
	}
	
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Kept so that the button listener can pass the same part to the page when it rebuilds the
		// tabs.
		this.part  = part;
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection)selection).getFirstElement();
			if (input instanceof AbstractStepPart) {
				// Detaching from the previous step's model stops its changes from refreshing a
				// section that now shows another step.
				if (step != null) {
					step.getStepModel().removePropertyChangeListener(this);
				}
				step = (AbstractStepPart)input;
				step.getStepModel().addPropertyChangeListener(this);
				if (part instanceof ProcessEditor){
					ProcessEditor editor = (ProcessEditor)part;
					this.processEditor = editor;
					// The page only gets this selection when the part is the process editor, and
					// processEditor is saved from that same check.
					page.selectionChanged(part, selection);
				}
				refresh();
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only "taskType" events refresh the buttons, and changes to any other property are
		// ignored.
		if (event.getPropertyName().equals("taskType")) {
			refresh();
		}
	}
}
