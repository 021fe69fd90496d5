/*
 * Menu entry that sets a gateway step to one gateway type, shown checked when the gateway already
 * has that type. run writes the type to the model directly instead of through a command. It then
 * marks the editor dirty and has an open tabbed property sheet read the selection again.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IGatewayStep.GatewayType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Action to be performed when gateway flavor is changed on the diagram.
 * 
 */
public class ChangeGatewayTypeAction extends Action implements PropertyChangeListener {
    GatewayType gatewayType = GatewayType.COMPLEX;
    ProcessEditor processEditor = null;
    IGatewayStep gatewayStep = null;

    public ChangeGatewayTypeAction(IGatewayStep gatewayStep, ProcessEditor processEditor, GatewayType gatewayType) {
        this.gatewayType = gatewayType;
        this.processEditor = processEditor;
        this.gatewayStep = gatewayStep;
        setText(gatewayType.toString());
        if (this.gatewayStep.getGatewayType().equals(this.gatewayType)) {
            this.setChecked(true);
        }
    }

    public void run() {
        super.run();
        // Choosing the current type returns early and leaves the dirty flag untouched.
        if (gatewayStep.getGatewayType().equals(gatewayType)) {
            return;
        }
        // Written straight to the model, so this change does not go onto the editor's command
        // stack and cannot be undone from there.
        gatewayStep.setGatewayType(gatewayType);
        processEditor.setDirty(true);
        TabbedPropertySheetPage propSheetPage = (TabbedPropertySheetPage) processEditor.getAdapter(IPropertySheetPage.class);
        if (propSheetPage != null && propSheetPage.getControl() != null) {
            // Passing a different selection first makes the second call a real change, so the
            // sheet refreshes for the editor's selection even though that selection itself is
            // unchanged.
            propSheetPage.selectionChanged(processEditor, new StructuredSelection(this));
            propSheetPage.selectionChanged(processEditor, processEditor.getEditorSite().getSelectionProvider().getSelection());
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }
}
