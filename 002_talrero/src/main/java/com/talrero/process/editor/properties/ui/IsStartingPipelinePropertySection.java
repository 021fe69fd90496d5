/*
 * Shows a checkbox bound to the "is starting pipeline" flag of an error event step. createControls
 * stores the parent composite, setInput keeps the selected ErrorEventStepEditPart, and each
 * refresh disposes the previous composite, rebuilds it and reads the flag from the model into the
 * box. Toggling the box writes the new value straight to the model, without going through a
 * property source.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ErrorEventStepEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IErrorEventStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IsStartingPipelinePropertySection extends AbstractPropertySection implements IPropertiesConstants {

    /**
     * Replaced only when the first selected element is an ErrorEventStepEditPart, otherwise the
     * previous part is kept.
     */
    private ErrorEventStepEditPart stepPart;

    private Button                  checkBox;

    private Composite               parent;

    private Composite               mainComposite;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        parent.setLayout(new FormLayout());
        this.parent = parent;
    }

    public void createComposite() {
        mainComposite = getWidgetFactory().createFlatFormComposite(parent);
        mainComposite.setLayout(new GridLayout());
        
        FormData data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 4);
        
        mainComposite.setLayoutData(data);
        // The label includes the step's name, read when the composite is built on each refresh.
        checkBox = getWidgetFactory().createButton(mainComposite,
                                                   Messages.getString("StepPart.properties.isStartPipeline", new Object[]{stepPart.getStepModel().getName()}),
                                                   SWT.CHECK);
        GridData gd=new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // The indent places the checkbox past the fixed label column, so it lines up with labelled
        // fields in other sections.
        gd.horizontalIndent = FIXED_LABEL_WIDTH+2;
        checkBox.setLayoutData(gd);
        
        checkBox.setToolTipText(Messages.getString("StepPart.properties.isStartPipeline.tooltip"));//$NON-NLS-1$

        checkBox.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                boolean selected = ((Button)e.widget).getSelection();
                IErrorEventStep step = (IErrorEventStep) stepPart.getStepModel();
                // The checkbox state is copied to the model as is; checked sets the flag and
                // unchecked clears it.
                step.setIsStartingPipeline(selected);
            }
        });
        mainComposite.layout();
        mainComposite.pack();
    }

    @Override
    public void refresh() {

        // Disposing the old composite keeps repeated refreshes from stacking checkboxes.
        if (mainComposite != null && !mainComposite.isDisposed()) {
            mainComposite.dispose();
        }

        super.refresh();
        createComposite();
        // Assumes the selected part's model is an IErrorEventStep.
        boolean value = ((IErrorEventStep) stepPart.getStepModel()).getIsStartingPipeline();
        checkBox.setSelection(value);
        
       
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection)selection).getFirstElement();
            if (input instanceof ErrorEventStepEditPart) {
                stepPart = (ErrorEventStepEditPart)input;
            }
        }
    }
}
