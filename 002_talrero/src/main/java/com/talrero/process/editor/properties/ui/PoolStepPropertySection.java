/*
 * Shows and edits a selected pool's external flag, label, description and orientation in a
 * tabbed-properties section. setInput keeps the chosen PoolEditPart and moves this section's
 * listener onto its pool, so each property change on the pool calls refresh, which copies values
 * from the edit part's IPropertySource into the widgets. Text edits write back through the same
 * property source; an orientation choice writes the orientation property and runs a
 * PoolOrientationChangeAction; the check box writes straight to the IPool and passes the change to
 * BpdUtil. refresh detaches the text listener while setting text so its own writes are not sent
 * back.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.actions.PoolOrientationChangeAction;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 
 * PropertySection for the Pool Step
 * 
 */
public class PoolStepPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {

    private Text userName;

    private Text description;

    private Button externalCheckBox;

    private Combo orientation;

    /**
     * Null until setInput receives a PoolEditPart; the text listener and refresh do nothing while
     * it is null.
     */
    private PoolEditPart step;

    private TabbedPropertySheetPage page;

    /**
     * Shared by both text fields, so editing either one writes both label and description from the
     * fields' current contents.
     */
    private ModifyListener listener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent event) {
            if (step != null) {

                IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
                properties.setPropertyValue("label", userName.getText()); //$NON-NLS-1$
                properties.setPropertyValue("description", description.getText()); //$NON-NLS-1$
            }
        }
    };

    /**
     * Both methods do the same work: an empty combo is ignored; otherwise the orientation property
     * is written and a PoolOrientationChangeAction runs with the combo.
     */
    private SelectionListener selectionListener = new SelectionListener() {

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
            if (!(orientation == null || orientation.getText().equals(""))) { //$NON-NLS-1$
                properties.setPropertyValue("orientation", orientation.getText()); //$NON-NLS-1$
                PoolOrientationChangeAction action = new PoolOrientationChangeAction(step, step.getPool(), orientation);
                action.run();
            }
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);

            if (!(orientation == null || orientation.getText().equals(""))) { //$NON-NLS-1$
                properties.setPropertyValue("orientation", orientation.getText()); //$NON-NLS-1$
                PoolOrientationChangeAction action = new PoolOrientationChangeAction(step, step.getPool(), orientation);
                action.run();
            }
        }

    };

    /**
     * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite,
     *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        page = aTabbedPropertySheetPage;
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);

        externalCheckBox = getWidgetFactory().createButton(composite, Messages.getString("StepPart.properties.external"), //$NON-NLS-1$
                SWT.CHECK);

        externalCheckBox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Only widgetSelected is handled for the check box
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                Button checkBox = (Button) e.getSource();
                // The pool is reached by casting the edit part's model to IPoolStep.
                IPool pool = ((IPoolStep) step.getModel()).getPool();
                Shell shell = new Shell();
                // The warning appears only when the box is cleared, and it only informs: the model
                // is updated afterward either way.
                if (!checkBox.getSelection()) {
                    MessageDialog.openWarning(shell, Messages.getString("PoolStepPropertySection.warning"), //$NON-NLS-1$
                            Messages.getString("PoolStepPropertySection.poolWarningOne") //$NON-NLS-1$
                                    + Messages.getString("PoolStepPropertySection.poolWarningTwo") //$NON-NLS-1$
                                    + Messages.getString("PoolStepPropertySection.poolWarningThree")); //$NON-NLS-1$
                }
                pool.setIsExternal(checkBox.getSelection());

                // Hands the diagram, the pool and its new external flag to
                // BpdUtil.setInternalProcess.
                BpdUtil.setInternalProcess(pool.getBusinessProcessDiagram(), pool, pool.isExternal());
            }
        });

        FormData data = new FormData();
        // The check box sits at the top; each later field hangs below the one before it, with its
        // label right-aligned to its left and centred on it.
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100);
        data.top = new FormAttachment(0, 8);
        externalCheckBox.setLayoutData(data);
        externalCheckBox.setToolTipText(Messages.getString("Pool.properties.external.tooltip")); //$NON-NLS-1$

        userName = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(externalCheckBox);
        userName.setLayoutData(data);
        userName.addModifyListener(listener);

        CLabel labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.label")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(userName);
        data.top = new FormAttachment(userName, 0, SWT.CENTER);
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        labelLabel.setToolTipText(Messages.getString("Pool.properties.label.tooltip")); //$NON-NLS-1$
        description = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(userName, 8);
        description.setLayoutData(data);
        description.addModifyListener(listener);

        labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.description")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(description);
        data.top = new FormAttachment(description, 0, SWT.CENTER);
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        labelLabel.setToolTipText(Messages.getString("Pool.properties.description.tooltip")); //$NON-NLS-1$

        // READ_ONLY lets the user pick only one of the listed items.
        orientation = new Combo(composite, SWT.READ_ONLY);
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.top = new FormAttachment(description, 8);
        orientation.setLayoutData(data);
        orientation.addSelectionListener(selectionListener);

        // The items are localized strings, and the chosen text is what gets stored as the
        // orientation property.
        orientation.setItems(new String[] { Messages.getString("StepPart.properties.horizontal"), Messages.getString("StepPart.properties.vertical") }); //$NON-NLS-1$ //$NON-NLS-2$

        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(orientation);
        data.top = new FormAttachment(orientation, 0, SWT.CENTER);
        labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.orientation")); //$NON-NLS-1$
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        labelLabel.setToolTipText(Messages.getString("Pool.properties.orientation.tooltip")); //$NON-NLS-1$

    }

    /**
     * @see org.eclipse.ui.views.properties.tabbed.ISection#refresh()
     */
    @Override
    public void refresh() {
        super.refresh();

        // Nothing can be shown before a pool is selected.
        if (step == null)
            return;

        IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);

        if (userName != null && !userName.isDisposed()) {
            // Without removing it, setText would fire modifyText and write label and description
            // back to the model.
            userName.removeModifyListener(listener);

            Object value = properties.getPropertyValue("label"); //$NON-NLS-1$
            if (value == null)
                value = ""; //$NON-NLS-1$

            // The text is replaced only when it differs from the stored value.
            if (!value.equals(userName.getText()))
                userName.setText(value == null ? "" : value.toString()); //$NON-NLS-1$

            userName.addModifyListener(listener);
        }

        if (description != null && !description.isDisposed()) {
            properties = (IPropertySource) step.getAdapter(IPropertySource.class);

            description.removeModifyListener(listener);

            Object value = properties.getPropertyValue("description"); //$NON-NLS-1$
            if (value == null)
                value = ""; //$NON-NLS-1$

            if (!value.equals(description.getText()))
                description.setText(value == null ? "" : value.toString()); //$NON-NLS-1$

            description.addModifyListener(listener);
        }

        if (orientation != null && !orientation.isDisposed()) {

            Object value = properties.getPropertyValue("orientation"); //$NON-NLS-1$
            orientation.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
        }

        if (externalCheckBox != null && !externalCheckBox.isDisposed()) {
            // The check box reads straight from the pool model, not from the property source.
            externalCheckBox.setSelection(((IPoolStep) step.getModel()).getPool().isExternal());
        }

    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection) selection).getFirstElement();

            if (input instanceof PoolEditPart) {
                // Detaches from the previous pool first, so it no longer triggers refresh of this
                // section.
                if (step != null)
                    step.getPool().getPool().removePropertyChangeListener(this);
                step = (PoolEditPart) input;

                // The listener is moved from the previously selected pool to the selected one.
                step.getPool().getPool().addPropertyChangeListener(this);

                // Tells the page about the new selection.
                page.selectionChanged(part, selection);
            }
        }
    }

    @Override
    public void dispose() {
        // Detaches so the pool no longer calls back into a disposed section.
        if (step != null)
            step.getPool().getPool().removePropertyChangeListener(this);
        super.dispose();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change of the selected pool re-syncs all four widgets.
        refresh();
    }
}
