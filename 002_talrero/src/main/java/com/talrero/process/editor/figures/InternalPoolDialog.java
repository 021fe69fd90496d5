/*
 * Asks whether a pool is internal or belongs to an external organization, using two radio buttons
 * with external preselected. createDialogArea builds the label and the radios. okPressed acts only
 * on the internal choice: it marks the pool as not external and passes it to
 * BpdUtil.setInternalProcess for its diagram, then closes. Choosing external leaves the pool
 * unchanged.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IPool;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InternalPoolDialog extends Dialog {
    Button okButton;
    Button internalRadio;
    Button externalRadio;
    IPool pool;
    
    public InternalPoolDialog(Shell parentShell, IPool pool) {
        super(parentShell);
        this.pool = pool;
    }
    
    @Override
    protected void setShellStyle(int newShellStyle) {
        super.setShellStyle(newShellStyle);
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("InternalPoolDialog.setPoolTypeTitle")); //$NON-NLS-1$
    }
    
    /**
     * Creates the dialog area.
     * @return the dialog area control
     */
    public Control createDialogArea(Composite parent) {
        // Sets a minimum shell size, then lays out and packs the parent so the shell fits the new
        // controls.
        parent.getShell().setMinimumSize(150, 100);
        Composite mainPanel = (Composite) super.createDialogArea(parent);
        mainPanel.setLayout(new GridLayout());
        mainPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        Label label = new Label(mainPanel, SWT.LEFT);
        label.setText(Messages.getString("InternalPoolDialog.setPoolType"));   //$NON-NLS-1$
        
        internalRadio = new Button(mainPanel, SWT.RADIO);
        internalRadio.setText(Messages.getString("InternalPoolDialog.Internal"));                                    //$NON-NLS-1$

        externalRadio = new Button(mainPanel, SWT.RADIO);
        externalRadio.setText(Messages.getString("InternalPoolDialog.externalOrganization"));  //$NON-NLS-1$
        // External starts selected, so pressing OK without changing it does nothing to the pool.
        externalRadio.setSelection(true);
        
        parent.layout();
        parent.pack();
        return parent;
    }
   
    
    /**
     * Only an OK button is added to the button bar; there is no cancel button.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        this.okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
    }
  
    
    /**
     * On ok set the properties
     */
    @Override
    protected void okPressed() {
        if (internalRadio.getSelection()) {
            pool.setIsExternal(false);
            // Reads pool.isExternal() just after setting it to false, so the call receives false.
            BpdUtil.setInternalProcess(pool.getBusinessProcessDiagram(), pool, pool.isExternal());
        }
        super.okPressed();
    }
}
