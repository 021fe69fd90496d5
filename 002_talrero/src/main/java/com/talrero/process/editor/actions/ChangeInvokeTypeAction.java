/*
 * Menu entry that switches an invoke step to one invoke type, shown checked when the step already
 * has it. run executes a ChangeInvokeTypeCommand on the editor's command stack, so the change is
 * undoable, and then refreshes an open tabbed property sheet.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.ChangeInvokeTypeCommand;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Action to be performed when invoke type is changed on the diagram.
 * 
 */
public class ChangeInvokeTypeAction extends Action {
    InvokeType invokeType = InvokeType.EMPTY;
    ProcessEditor processEditor = null;
    IInvokeStep invokeStep = null;

    public ChangeInvokeTypeAction(IInvokeStep invokeStep, ProcessEditor processEditor, InvokeType invokeType) {
        this.invokeType = invokeType;
        this.processEditor = processEditor;
        this.invokeStep = invokeStep;
        setText(invokeType.toString());
        if (this.invokeStep.getInvokeType().equals(this.invokeType)) {
            this.setChecked(true);
        }
    }

    public void run() {
        // Choosing the current type returns before any command is created.
        if (invokeStep.getInvokeType().equals(invokeType))
            return;
        ChangeInvokeTypeCommand compoundCmd = new ChangeInvokeTypeCommand(invokeStep, invokeType, processEditor);
        processEditor.getViewer().getEditDomain().getCommandStack().execute(compoundCmd);
        TabbedPropertySheetPage propSheetPage = (TabbedPropertySheetPage) processEditor.getAdapter(IPropertySheetPage.class);
        if (propSheetPage != null && propSheetPage.getControl() != null) {
            // The sheet is first told the selection is this action and then given the editor's
            // actual selection, so it receives a different selection before the one it already
            // showed and refreshes its sections for it.
            propSheetPage.selectionChanged(processEditor, new StructuredSelection(this));
            propSheetPage.selectionChanged(processEditor, processEditor.getEditorSite().getSelectionProvider().getSelection());
        }
    }
}
