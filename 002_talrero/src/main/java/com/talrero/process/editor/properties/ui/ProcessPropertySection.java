/*
 * Shows and edits the name, ID, version, creator and description of a process selected as a
 * ContainerPart, reading and writing them as named values of the part's IPropertySource.
 * createControls must run before setInput: it builds the text fields and keeps the page that
 * setInput forwards the selection to. refresh then fills the fields from the property source. One
 * shared ModifyListener writes edits back; every change stores the name and description, and a
 * change in the version field is checked first and either stored or rejected with an error dialog.
 * The read-only constructor leaves name, version and description non-editable, while ID and
 * creator are never editable.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ProcessPropertySection extends AbstractPropertySection implements IPropertiesConstants {
    /**
     * Set by setInput; refresh does nothing while it is still null.
     */
    private ContainerPart processEditor;

    private Text modelName;

    private Text modelID;

    private Text modelVersion;

    private Text modelCreator;

    private Text modelDescription;

    /**
     * Kept from createControls so that setInput can forward selections to it and setActionBars can
     * ask it for contributions.
     */
    protected TabbedPropertySheetPage page;

    /**
     * Applied to the name, version and description fields only when they are created, so it must
     * be fixed through the constructor before createControls runs.
     */
    private boolean editable = true;
    
    public ProcessPropertySection()
    {
    	
    }
    
    public ProcessPropertySection(boolean readOnly) {
		this.editable = !readOnly;
	}

	/**
	 * Added to the name, ID, version and description fields; the creator field has no listener.
	 */
	private ModifyListener listener = new ModifyListener() {
        public void modifyText(ModifyEvent event) {
            // The property source is fetched again on every event rather than cached in a field.
            IPropertySource properties = (IPropertySource) ProcessPropertySection.this.processEditor
                .getAdapter(IPropertySource.class);
            
            // Only a change in the version field is checked; an event from any other field goes
            // straight to the name and description writes below.
            if (event.getSource() == modelVersion)
            {
            	String inputText= ((Text) event.getSource()).getText();
            
            	// Example: text that passes validateStringForLetterOrDigit is stored as
            	// "modelVersion"; text that fails it opens the error dialog and resets the field
            	// to the stored version.
            	if (ProcessEditorUtils.validateStringForLetterOrDigit(inputText, null))
            		properties.setPropertyValue("modelVersion", ProcessPropertySection.this.modelVersion.getText()); //$NON-NLS-1$
            	else
            	{
            		MessageDialog.openError(ProcessPropertySection.this.modelVersion.getShell(), Messages.getString("ProcessPropertySection.invalidCharacterForVersionMessage.windowTitle"), //$NON-NLS-1$
            							Messages.getString("ProcessPropertySection.invalidCharacterForVersionMessage",  //$NON-NLS-1$
            								new Object[]{Messages.getString("ProcessEditor.properties.modelID")})); //$NON-NLS-1$
            		
            		// Putting back the stored value fires this listener again, now with that value
            		// as the version text, so it is checked and written once more.
            		ProcessPropertySection.this.modelVersion.setText((String) properties.getPropertyValue("modelVersion")); //$NON-NLS-1$
            	}
            	
            }
            
            // These two writes run for every event from any of the four fields, including a
            // rejected version edit, so name and description are always resent together.
            properties.setPropertyValue("modelName", ProcessPropertySection.this.modelName.getText()); //$NON-NLS-1$
            properties.setPropertyValue("description", ProcessPropertySection.this.modelDescription.getText()); //$NON-NLS-1$
        }
    };

	private CLabel label;

    @Override
    public void createControls(Composite parent,
                               TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);

        this.page = aTabbedPropertySheetPage;
        
        // Fields are stacked top to bottom: the name 4 pixels from the top, then ID, version,
        // creator and description each 8 pixels below the one before. Every text field runs from
        // FIXED_LABEL_WIDTH to 5 pixels short of the right edge.
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);

        this.modelName = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
        FormData data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, 4);
        this.modelName.setLayoutData(data);
        this.modelName.addModifyListener(this.listener);
        this.modelName.setEditable(editable);

        // Each label fills the space to the left of its field, right-aligned and centred
        // vertically on it; later labels reuse the local variable.
        CLabel label = getWidgetFactory().createCLabel(composite,
        		Messages.getString("ProcessEditor.properties.modelName")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(this.modelName);
        data.top = new FormAttachment(this.modelName, 0, SWT.CENTER);
        label.setLayoutData(data);        
        label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages
				.getString("ProcessEditor.properties.modelname.tooltip")); //$NON-NLS-1$
        
        this.modelID = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
        // The ID is greyed and read-only whatever the editable flag says. It still carries the
        // listener, but an event from it only rewrites the name and description.
        this.modelID.setEditable(false);
        this.modelID.setBackground(getWidgetFactory().getColors().getInactiveBackground());
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(this.modelName, 8);
        this.modelID.setLayoutData(data);
        this.modelID.addModifyListener(this.listener);

        label = getWidgetFactory().createCLabel(composite, Messages.getString("ProcessEditor.properties.modelID")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(this.modelID);
        data.top = new FormAttachment(this.modelID, 0, SWT.CENTER);
        label.setLayoutData(data);  
        label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages
				.getString("ProcessEditor.properties.modelID.tooltip")); //$NON-NLS-1$
        
        this.modelVersion = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(this.modelID, 8);
        this.modelVersion.setLayoutData(data);
        this.modelVersion.addModifyListener(this.listener);
        this.modelVersion.setEditable(editable);
        
        label = getWidgetFactory().createCLabel(composite,   Messages.getString("ProcessEditor.properties.modelVersion")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(this.modelVersion);
        data.top = new FormAttachment(this.modelVersion, 0, SWT.CENTER);
        label.setLayoutData(data);    
        label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages
				.getString("ProcessEditor.properties.modelVersion.tooltip")); //$NON-NLS-1$
        
        this.modelCreator = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
        // The creator is display-only. It gets no modify listener, so refresh can set it without
        // detaching anything.
        this.modelCreator.setEditable(false);
        this.modelCreator.setBackground(getWidgetFactory().getColors().getInactiveBackground());
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(this.modelVersion, 8);
        this.modelCreator.setLayoutData(data);

        label = getWidgetFactory().createCLabel(composite, Messages.getString("ProcessEditor.properties.modelCreator")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(this.modelCreator);
        data.top = new FormAttachment(this.modelCreator, 0, SWT.CENTER);
        label.setLayoutData(data);  
        label.setAlignment(SWT.RIGHT);
        label.setToolTipText(Messages.getString("ProcessEditor.properties.creator.tooltip"));
        
        // The description is multi-line, wraps and scrolls vertically, with a fixed height of 80
        // pixels.
        this.modelDescription = getWidgetFactory().createText(composite, "",
            SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(this.modelCreator, 8);
        data.height = 80;
        this.modelDescription.setLayoutData(data);
        this.modelDescription.addModifyListener(this.listener);
        this.modelDescription.setEditable(editable);

        label = getWidgetFactory().createCLabel(composite,   Messages.getString("ProcessEditor.properties.description")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(this.modelDescription);
        data.top = new FormAttachment(this.modelDescription, 0, SWT.CENTER);
        label.setLayoutData(data);
        label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages
				.getString("ProcessEditor.properties.description.tooltip")); //$NON-NLS-1$
        
        // Replaces whatever the site's action bars held with the contributions of this tabbed
        // page.
        setActionBars(aTabbedPropertySheetPage.getSite().getActionBars());
    }

    @Override
    public void refresh() {
        super.refresh();
        // Returns early when setInput has not yet supplied a part.
        if (this.processEditor == null) {
            return;
        }

        IPropertySource properties = (IPropertySource) this.processEditor
            .getAdapter(IPropertySource.class);

        // The listener is detached while a field is filled, so the setText call does not fire it
        // and write the displayed value straight back into the model. A null property shows as an
        // empty field.
        this.modelName.removeModifyListener(this.listener);
        Object value = properties.getPropertyValue("modelName"); //$NON-NLS-1$
        this.modelName.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
        this.modelName.addModifyListener(this.listener);

        this.modelID.removeModifyListener(this.listener);
        value = properties.getPropertyValue("modelID"); //$NON-NLS-1$
        this.modelID.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
        this.modelID.addModifyListener(this.listener);

        this.modelVersion.removeModifyListener(this.listener);
        value = properties.getPropertyValue("modelVersion"); //$NON-NLS-1$
        this.modelVersion.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
        this.modelVersion.addModifyListener(this.listener);

        value = properties.getPropertyValue("modelCreator"); //$NON-NLS-1$
        this.modelCreator.setText(value == null ? "" : value.toString()); //$NON-NLS-1$

        this.modelDescription.removeModifyListener(this.listener);
        value = properties.getPropertyValue("description"); //$NON-NLS-1$
        this.modelDescription.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
        this.modelDescription.addModifyListener(this.listener);
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        // A selection that is not structured leaves the earlier part in place and is not forwarded
        // to the page.
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection) selection).getFirstElement();
        // Assert.isTrue throws if the first selected element is not a ContainerPart.
        Assert.isTrue(input instanceof ContainerPart);
        this.processEditor = (ContainerPart) input;

        // Uses the page stored by createControls, so this fails if setInput is called before the
        // controls exist.
        this.page.selectionChanged(part, selection);
    }

    /**
     * Clears the menu, tool bar and status line, then lets the tabbed page add its own items. The
     * forced update makes the tool bar rebuild from them.
     */
    public void setActionBars(IActionBars actionBars) { 
    	actionBars.getMenuManager().removeAll();
    	actionBars.getToolBarManager().removeAll();
    	actionBars.getStatusLineManager().removeAll();
    	page.makeContributions(actionBars.getMenuManager(), actionBars.getToolBarManager(), actionBars.getStatusLineManager());
    	actionBars.getToolBarManager().update(true);
    }  
}
