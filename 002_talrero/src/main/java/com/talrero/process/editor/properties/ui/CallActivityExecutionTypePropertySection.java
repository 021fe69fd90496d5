/*
 * Lets the user choose, with two radio buttons, whether an invoke step runs as a call activity or
 * as a referenced process. Each button carries its InvokeSubType as widget data. The shared
 * selection listener copies that subtype into the step model, then hands the page the editor and
 * then the step again. setInput moves this section's property-change listener from the previous
 * step model to the new one, and a "ruleType" change triggers refresh. refresh sets the buttons
 * from the model's subtype.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IInvokeStep;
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

public class CallActivityExecutionTypePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {

    private AbstractStepPart step;
    private TabbedPropertySheetPage page;

    private Button callActivityBtn;
    private Button rspBtn;
    private IWorkbenchPart part;
    private ProcessEditor processEditor;


    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        parent.setLayout(new FormLayout());
        page = tabbedPropertySheetPage;
        FormData data = null;
        Composite btnComposite = getWidgetFactory().createComposite(parent);
        btnComposite.setLayout(new GridLayout(2, false));
        data = new FormData();
        // Indents the buttons FIXED_LABEL_WIDTH + 2 pixels to leave room for the label, and ends
        // them 11 pixels short of the right edge.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 2);
        data.right = new FormAttachment(100, -11);
        data.top = new FormAttachment(0, 4);
        btnComposite.setLayoutData(data);

        callActivityBtn = getWidgetFactory().createButton(btnComposite, Messages.getString("CallActivityExecutionTypePropertySection.properties.callableProcess"), SWT.RADIO);
        // The subtype is stored on the button so that one listener can serve both buttons by
        // reading it back from the event source.
        callActivityBtn.setData(IInvokeStep.InvokeSubType.CALL_ACTIVITY);
        // btnListener is a field initializer, which runs during construction, so it is already set
        // when createControls adds it here.
        callActivityBtn.addSelectionListener(btnListener);

        rspBtn = getWidgetFactory().createButton(btnComposite, Messages.getString("CallActivityExecutionTypePropertySection.properties.referencedProcess"), SWT.RADIO);
        rspBtn.setData(IInvokeStep.InvokeSubType.RSP);
        rspBtn.addSelectionListener(btnListener);

        data = new FormData();
        data.left = new FormAttachment(0, 0);
        // The label ends 6 pixels left of the button group and is centred vertically on it.
        data.right = new FormAttachment(btnComposite, -6);
        data.top = new FormAttachment(btnComposite, 0, SWT.CENTER);
        CLabel fieldLabel = getWidgetFactory().createCLabel(parent, Messages.getString("CallActivityExecutionTypePropertySection.properties.typeGroupLabel")); //$NON-NLS-1$
        fieldLabel.setLayoutData(data);
        fieldLabel.setAlignment(SWT.RIGHT);
        fieldLabel.setToolTipText(Messages.getString("CallActivityExecutionTypePropertySection.properties.typeTooltip")); //$NON-NLS-1$

    }

    private SelectionListener btnListener = new SelectionListener() {

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            if (e.getSource() instanceof Button) {
                // SWT sends widgetSelected to a radio button that is being deselected as well, so
                // this check lets only the newly selected button act.
                if (((Button)e.getSource()).getSelection()) {
                    IStep model = (IStep)step.getModel();
                    if (model != null && model instanceof IInvokeStep) {
                        IInvokeStep invokeStep = (IInvokeStep)model;
                        invokeStep.setInvokeSubType((IInvokeStep.InvokeSubType)((Button)e.getSource()).getData());

                        try {
                            // processEditor and part are set in setInput, and processEditor only
                            // when the part is a ProcessEditor, so before that the page is not
                            // told.
                            if (processEditor != null && part != null) {
                                // Giving the page the editor and then the step means it handles a
                                // change away from the step and back after the subtype is set.
                                ISelection selection = new StructuredSelection(processEditor);

                                page.selectionChanged(part, selection);
                                selection = new StructuredSelection(step);
                                page.selectionChanged(part, selection);
                            }
                        } catch (Exception ex) {
                            //ignore
                        }
                    }
                }
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        // Buttons are missing before createControls and may be disposed later, so refresh does
        // nothing in those cases.
        if (callActivityBtn == null || callActivityBtn.isDisposed() || rspBtn == null || rspBtn.isDisposed())
            return;

        IStep model = (IStep)step.getModel();
        if (model == null || !(model instanceof IInvokeStep))
            return;
        IInvokeStep invokeStep = (IInvokeStep)model;
        // A subtype other than CALL_ACTIVITY or RSP leaves both buttons as they are.
        if (invokeStep.getInvokeSubType().equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY)) {
            callActivityBtn.setSelection(true);
            rspBtn.setSelection(false);
        } else if (invokeStep.getInvokeSubType().equals(IInvokeStep.InvokeSubType.RSP)) {
            rspBtn.setSelection(true);
            callActivityBtn.setSelection(false);
        }
    }

    /**
     * {@inheritDoc} 
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        this.part = part;
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection)selection).getFirstElement();

            if (input instanceof AbstractStepPart) {
                // Removing the listener from the old step model first means only the current
                // step's model calls propertyChange on this section.
                if (step != null) {
                    step.getStepModel().removePropertyChangeListener(this); //turning off previous listener
                }
                step = (AbstractStepPart)input;
                step.getStepModel().addPropertyChangeListener(this);
                // Only a ProcessEditor part is kept as processEditor and causes the page to be
                // sent the selection.
                if (part instanceof ProcessEditor) {
                    ProcessEditor editor = (ProcessEditor)part;
                    processEditor = editor;
                    page.selectionChanged(part, selection);
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a "ruleType" change refreshes the buttons; every other property change is ignored.
        if (event.getPropertyName().equals("ruleType")) {
            refresh();
        }
    }
}
