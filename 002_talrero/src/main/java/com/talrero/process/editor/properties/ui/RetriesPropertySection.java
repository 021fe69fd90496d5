/*
 * Shows and edits a step's retry count and retry interval as two text fields in one row of a
 * tabbed property sheet. Any edit in either field at once writes both values, as raw text, to the
 * step's IPropertySource. refresh reloads both fields from that source with the listener detached,
 * and setInput stores the selected step part that both depend on.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 
 * The section used for the Retry and Retry Interval property sections
 * This section also allows clients to modify the retry and retryInterval values
 * 
 */
public class RetriesPropertySection extends AbstractPropertySection implements IPropertiesConstants {
    private Text retries;
    private Text retryInterval;
    private AbstractStepPart step;
    private TabbedPropertySheetPage page;
    
    /**
     * Listener used to detect changes in the retries/retryInterval Text widgets
     */
    private ModifyListener listener = new ModifyListener() {
        /*(non-Javadoc)
         * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
         */
        public void modifyText(ModifyEvent event) {
            // Relies on setInput having stored step; each keystroke in either field writes both
            // properties, so typing "3" into retries sets retries to "3" and rewrites
            // retryInterval with whatever that field currently holds.
            IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
            properties.setPropertyValue("retries", retries.getText());
            properties.setPropertyValue("retryInterval", retryInterval.getText());
        }
        
    };
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        page = tabbedPropertySheetPage;
        // We just make a normal composite with the background color
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        retries = getWidgetFactory().createText(composite, "");
        // Right-to-left orientation makes the typed digits sit against the field's right edge.
        retries.setOrientation(SWT.RIGHT_TO_LEFT);
        FormData data = new FormData();
                 
        // The retries field starts at FIXED_LABEL_WIDTH pixels, 4 pixels from the top, and is 15
        // pixels wide.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.top = new FormAttachment(0, 4);
        data.width = 15;
        retries.setLayoutData(data);
        retries.addModifyListener(listener);
        
        data = new FormData();
        // The retries label fills the space from the left edge up to the field and is
        // right-aligned so its text ends next to it.
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(retries);
        data.top = new FormAttachment(retries, 0, SWT.CENTER);
        CLabel labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.retries"));
        labelLabel.setToolTipText(Messages.getString("StepPart.properties.retries.tooltip"));
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        
        data = new FormData();
        // The interval label follows straight after the retries field and is centred on the same
        // row.
        data.left = new FormAttachment(retries, 0, SWT.RIGHT);
        data.top = new FormAttachment(retries, 0, SWT.CENTER);
        labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.retryInterval"));
        labelLabel.setToolTipText(Messages.getString("StepPart.properties.retryInterval.tooltip"));
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        
        retryInterval = getWidgetFactory().createText(composite, "");
        retryInterval.setOrientation(SWT.RIGHT_TO_LEFT);
        data = new FormData();
        // The interval field follows its label on the same row and is 40 pixels wide.
        data.left = new FormAttachment(labelLabel, 0, SWT.RIGHT);
        data.top = new FormAttachment(retries, 0, SWT.CENTER);
        data.width = 40;
        retryInterval.setLayoutData(data);
        retryInterval.addModifyListener(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
     */
    public void refresh() {
        super.refresh();
        Object value;
        IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
        // Without detaching, setText on retries would fire the listener, which writes both values
        // back, including retryInterval text that has not been reloaded yet.
        retries.removeModifyListener(listener);
        value = properties.getPropertyValue("retries");
        // A null property value is shown as an empty field.
        retries.setText((value == null) ? "" : value.toString());
        retries.addModifyListener(listener);
        retryInterval.removeModifyListener(listener);
        value = properties.getPropertyValue("retryInterval");
        retryInterval.setText((value == null) ? "" : value.toString());
        retryInterval.addModifyListener(listener);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection)selection).getFirstElement();
            if (input instanceof AbstractStepPart) {
                // step is replaced only when the first selected element is an AbstractStepPart;
                // any other selection keeps the previous step.
                step = (AbstractStepPart)input;
                page.selectionChanged(part, selection);
            }
        }
    }
}
