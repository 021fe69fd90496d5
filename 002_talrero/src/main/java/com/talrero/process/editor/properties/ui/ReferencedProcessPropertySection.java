/*
 * Shows and edits the id and name of the process that an invoke step refers to, as a section of a
 * tabbed property sheet. setInput stores the selected step part and registers this section as a
 * listener on its model, and refresh copies the step's "processId" and "processName" property
 * values into two text fields and picks the side label from the invoke subtype. Typing only raises
 * dirty flags; setProperties writes the flagged values to the step's IPropertySource when a field
 * loses focus or Enter is pressed. The browse button opens a process picker whose choice is
 * written straight to the model, which also sets the subtype and rebuilds the step's data items.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.eclipse.ui.QuickProcessDialog;
import com.softwareag.metadata.query.api.IQueryConstants;
import com.talrero.process.editor.Messages;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.properties.util.LogicalDataItemManager;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 
 * The section used for the referenced process property in the <code>InvokeStep</code> 
 * This section also allows clients to modify the processName and processId values
 * 
 */
@SuppressWarnings("restriction")
public class ReferencedProcessPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {
    private Text processId;
    private Text processName;
    private AbstractStepPart step;
    private TabbedPropertySheetPage page;
    private CLabel refProcLabel;
    /**
     * Set by the modify listener when the processName text changes and cleared once setProperties
     * has written it, so focus loss or Enter on an untouched field writes nothing.
     */
    private boolean nameModified;
    private boolean idModified = false;
    
    /**
     * Listener used to detect changes in the processName and processId Text widgets
     */
    private ModifyListener listener = new ModifyListener() {
        /*(non-Javadoc)
         * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
         */
        public void modifyText(ModifyEvent event) {
            // One listener serves both fields, so the event source is compared by identity to tell
            // which flag to raise.
            if(event.getSource()==processName) {
                nameModified = true;
            }
            if(event.getSource()==processId) {
                idModified = true;
            }
        }
        
    };
    
    /**
     * Listener used to determine when the user clicks out of the Text widget (lost focus)
     */
    private FocusListener focusListener = new FocusListener() {
        /*(non-Javadoc)
         * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
         */
        public void focusGained(FocusEvent e) {
            
        }

        /*(non-Javadoc)
         * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
         */
        public void focusLost(FocusEvent e) {
            // Leaving either field commits any pending edit of either field, not just the one that
            // lost focus.
            setProperties();
        }
    };

    /**
     * Listener used to determine when the user hits the Enter key
     */
    private KeyListener keyListener = new KeyListener() {

        /* (non-Javadoc)
         * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
         */
        public void keyPressed(KeyEvent e) {
            // SWT.CR is the Enter key; other keys only change the text and leave the commit to
            // focus loss.
            if(e.keyCode==SWT.CR) {
                setProperties();
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
         */
        public void keyReleased(KeyEvent e) {
            
        }
    };
    
    /**
     * Updates the property sheet with the new processName/processId value
     */
    private void setProperties() {
        // Relies on setInput having stored step; the adapter is looked up on each call rather than
        // cached.
        IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
        // Each flag is cleared right after its write, so a second focus loss or Enter with no new
        // typing does not write the same value again.
        if(nameModified) {
            properties.setPropertyValue("processName", processName.getText());
            nameModified = false;
        }
        if(idModified) {
            properties.setPropertyValue("processId", processId.getText());
            idModified = false;
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        page = tabbedPropertySheetPage;
        // We just make a normal composite with the background color
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        // The group starts FIXED_LABEL_WIDTH pixels from the left, leaving that margin free for
        // refProcLabel, and ends 5 pixels short of the right edge.
        Composite group = getWidgetFactory().createGroup(composite, "");
        FormLayout layout = new FormLayout();
        group.setLayout(layout);
        FormData data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, 0);
        group.setLayoutData(data);
        
        // Display the processId
        CLabel idLabel = getWidgetFactory().createCLabel(group, Messages.getString("StepPart.properties.processId"));
        data = new FormData();
        // The id label and field take the right half of the group, starting 10 pixels past its
        // centre; the negative top offset pulls the label up 4 pixels.
        data.left = new FormAttachment(50, 10);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, -4);
        idLabel.setLayoutData(data);
        idLabel.setToolTipText(Messages.getString("StepPart.properties.refProcessID.tooltip"));
        
        processId = getWidgetFactory().createText(group, "");
        data = new FormData();
        data.left = new FormAttachment(50, 10);
        data.right = new FormAttachment(100, -5);
        // The field sits 4 pixels below its label and stretches to 4 pixels above the group's
        // bottom edge.
        data.top = new FormAttachment(idLabel, 4);
        data.bottom = new FormAttachment(100, -4);
        processId.setLayoutData(data);
        // The modify listener only raises idModified; the focus and key listeners are what push
        // the value into the property source.
        processId.addModifyListener(listener);
        processId.addFocusListener(focusListener);
        processId.addKeyListener(keyListener);
        
        // Display the processName
        CLabel nameLabel = getWidgetFactory().createCLabel(group, Messages.getString("StepPart.properties.processName"));
        data = new FormData();
        // The name label takes the left half of the group, from 5 pixels in to the centre line.
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(50);
        data.top = new FormAttachment(0, -4);
        nameLabel.setLayoutData(data);
        nameLabel.setToolTipText(Messages.getString("StepPart.properties.refProcessName.tooltip"));
        
        Button browseTaskName = getWidgetFactory().createButton(group, Messages.getString("button.ellipsis"), SWT.PUSH);
        data = new FormData();
        data.right = new FormAttachment(50);
        // The browse button's right edge is on the centre line and it is centred vertically on the
        // processId field, so it lines up with both text rows.
        data.top = new FormAttachment(processId, 0, SWT.CENTER);
        browseTaskName.setLayoutData(data);
        browseTaskName.setToolTipText(Messages.getString("button.browseForProcesses.tooltip"));
        browseTaskName.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The group is passed only so the dialog can take its shell.
                openQuickProcessDialog(group);
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        
        processName = getWidgetFactory().createText(group, "");
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.top = new FormAttachment(nameLabel, 4);
        // The name field ends 5 pixels left of the browse button, so the button never overlaps it.
        data.right = new FormAttachment(browseTaskName, -5, SWT.LEFT);
        data.bottom = new FormAttachment(100, -4);
        processName.setLayoutData(data);
        processName.addModifyListener(listener);
        processName.addFocusListener(focusListener);
        processName.addKeyListener(keyListener);
        
        // This label lives in the outer composite, not the group, filling the left margin up to 6
        // pixels short of the group and centred on it vertically; its text is set later in
        // refresh.
        refProcLabel = getWidgetFactory().createCLabel(composite, "");
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(0, FIXED_LABEL_WIDTH-6);
        data.top = new FormAttachment(group, 0, SWT.CENTER);
        refProcLabel.setLayoutData(data);
        refProcLabel.setAlignment(SWT.RIGHT);
        refProcLabel.setToolTipText(Messages.getString("StepPart.properties.refProcess.tooltip"));
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
     */
    public void refresh() {
        super.refresh();
        // A null property value is shown as an empty string so the field is never left with stale
        // text.
        IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
        Object value = properties.getPropertyValue("processId");
        if (value == null) {
            value = "";
        }
        // refresh can run from propertyChange, so each widget is checked for null or disposal
        // before it is touched.
        if(processId!=null && !processId.isDisposed()) {
            // Text is replaced only when it differs, and the listener is removed around setText so
            // loading a model value does not set idModified and get written back as a user edit.
            if (!value.toString().equals(processId.getText())) {
                processId.removeModifyListener(listener);
                processId.setText(value.toString());
                processId.addModifyListener(listener);
            }
        }
        
        if(processName!=null && !processName.isDisposed()) {
            value = properties.getPropertyValue("processName");
            if (value == null) {
                value = "";
            }
            if (!value.toString().equals(processName.getText())) {
                processName.removeModifyListener(listener);
                processName.setText(value.toString());
                processName.addModifyListener(listener);
            }
        }
        // Defaults to the callable-process label; only a step whose model is an IInvokeStep with
        // subtype RSP gets the referenced-process label.
        String label = Messages.getString("StepPart.properties.callableProcess");
        if(step.getStepModel() instanceof IInvokeStep) {
            if(((IInvokeStep)step.getStepModel()).getInvokeSubType().equals(IInvokeStep.InvokeSubType.RSP)) {
                label = Messages.getString("StepPart.properties.refProcess");
            }
        }
        if(refProcLabel!=null && !refProcLabel.isDisposed()) {
            refProcLabel.setText(label);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection)selection).getFirstElement();
            if (input instanceof AbstractStepPart) {
                step = (AbstractStepPart)input;
                // Listening on the model lets propertyChange refresh the fields when the invoke
                // name or id changes elsewhere, such as from the browse dialog.
                step.getStepModel().addPropertyChangeListener(this);
                page.selectionChanged(part, selection);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only invokeName and invokeId events count; they mark the open process dirty before the
        // fields are reloaded.
        if(evt.getPropertyName().equals("invokeName") ||
           evt.getPropertyName().equals("invokeId")) {
            ProcessEditorUtils.setCurrentProcessDirty();
            refresh();
        }
    }
	
	 /**
     * Open the Quick Process Dialog
     * @param composite 
     */
    protected void openQuickProcessDialog(Composite composite) {
        QuickProcessDialog processDialog = new QuickProcessDialog(composite.getShell());
        
        processDialog.open();
        // Cancelling, or closing with no asset chosen, leaves the fields and the model unchanged.
        if (processDialog.getReturnCode() == Window.OK && processDialog.getSelectedAsset() != null) {
            String id = processDialog.getSelected();
            String name = processDialog.getSelectedAsset().getDisplayName();
            
            // These setText calls go through the modify listener, so both dirty flags are raised
            // and the next focus loss or Enter also writes the same values through the property
            // source.
            processId.setText(id);
            processName.setText(name);

            // The cast assumes the selected step's model is an IInvokeStep.
            IInvokeStep invokeStep = (IInvokeStep) step.getStepModel();
            
            invokeStep.setInvokeName(name);
            invokeStep.setInvokeId(id);
            
            Map<String, String> noneEvents = StepSignatureMetadataUtil.extractChildProcessNoneStartEvents(invokeStep);
            Map<String, String> startMsgEvents = StepSignatureMetadataUtil.extractChildProcessStartMessageEvents(invokeStep);
            // RSP is chosen only when the child process has at least one start-message event and
            // no none start events: one message event and zero none events gives RSP, one of each
            // gives CALL_ACTIVITY, and none of either also gives CALL_ACTIVITY.
            if ((startMsgEvents != null && !startMsgEvents.isEmpty()) && (noneEvents == null || noneEvents.isEmpty())) {
                invokeStep.setInvokeSubType(IInvokeStep.InvokeSubType.RSP);
            } else {
                invokeStep.setInvokeSubType(IInvokeStep.InvokeSubType.CALL_ACTIVITY);
            }
            
            // The chosen process is looked up in the local store; without a match the referenced
            // input and output signatures are cleared, so those of a previously chosen process do
            // not linger on the step.
            IMetadataAsset invokeAsset = StepSignatureMetadataUtil.getInvokeAsset(IQueryConstants.StoreTypes.Local, invokeStep);
            if (invokeAsset != null) {
                StepSignatureMetadataUtil.populateStartAndReturnDocs(invokeStep, invokeAsset);
            } else {
                invokeStep.setExtendedProperty("refProcessInput", null);
                invokeStep.setExtendedProperty("refProcessOutput", null);
            }
            
            // The manager is a shared instance, so its step and data source are set, in this
            // order, before inputs and outputs are added from the metadata.
            LogicalDataItemManager ldManager = LogicalDataItemManager.getInstance();
            ldManager.setStep(invokeStep);
            ldManager.setLogicalDataItemSource(LogicalDataItemManager.dataSource.METADATA);
            ldManager.addLogicalDataItemInputs();
            ldManager.addLogicalDataItemOutputs();
        }
    }
}
