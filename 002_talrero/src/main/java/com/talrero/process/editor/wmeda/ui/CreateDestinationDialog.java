/*
 * Modal dialog that collects a destination's name, type, optional key, order-by and durable
 * subscriber name, and on OK copies them into a six-slot string array read through getValues.
 * createDialogArea builds the form and wires listeners. They enable or disable fields by
 * destination type and keep OK disabled until the required fields are filled. The key field exists
 * only when the connection is not native.
 */
package com.talrero.process.editor.wmeda.ui;

import com.softwareag.is.ui.jmstriggereditor.l10n.Messages;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Class representing the create destination dialog
 * 
 *
 */
public class CreateDestinationDialog extends TrayDialog
{
	private String[] destTypes;
	private String[] orderBy;
	/**
	 * Slots: 0 name, 1 type, 2 always "true", 3 order-by (blank unless Queue), 4 key (blank for
	 * native connections), 5 durable subscriber name. All stay null until OK is pressed.
	 */
	private String[] values;
	private Text txtDestName;
	private Text txtDurableSubscriberName;
	/**
	 * Stays null for native connections, so every use is guarded by isNativeConnection.
	 */
	private Text keyName;
	private Combo comboDestType;
	private Combo comboOrderBy;
	private String dlgTitle;
	private boolean isNativeConnection;
	
	public CreateDestinationDialog(Shell shell, String title, boolean isNativeConnection)
	{
		super(shell);
		destTypes = new String[] {Messages.QUEUE, Messages.TOPIC, Messages.TOPIC_DURABLE_SUBSCRIBER};
		orderBy = new String[] {Messages.Publisher,Messages.None};
		values = new String[6];
		setShellStyle(this.getShellStyle() | SWT.PRIMARY_MODAL | SWT.BORDER | SWT.TITLE | SWT.DIALOG_TRIM);		
		dlgTitle = title;
		this.isNativeConnection = isNativeConnection;	
	}

	/**
	 * Reads the widgets before super.okPressed closes the dialog, since closing disposes them.
	 */
	protected void okPressed()
	{
		values[0] = txtDestName.getText();
		values[1] = comboDestType.getText();
		values[2] = Boolean.toString(true);
		values[3] = comboOrderBy.getText();
		if(!comboDestType.getText().equals(Messages.QUEUE))
			values[3] = ""; //$NON-NLS-1$
		
		if(!isNativeConnection){
			values[4] = keyName.getText();
		}else{
			values[4] = ""; //$NON-NLS-1$
		}
		values[5] = txtDurableSubscriberName.getText();
		super.okPressed();
	}

	protected void cancelPressed()
	{
		super.cancelPressed();
	}

	protected void configureShell(Shell newShell)
	{
		newShell.setText(dlgTitle);
		// Offsets the shell from its own client-area origin by that area's width and height,
		// before the superclass configures it.
		int parentWidth = newShell.getClientArea().width;
		int parentHeight = newShell.getClientArea().height;
		Point p = new Point(newShell.getClientArea().x + parentWidth, newShell.getClientArea().y + parentHeight);
		newShell.setLocation(p);
		super.configureShell(newShell);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		Group group = new Group(composite, SWT.SHADOW_IN);
		GridLayout glayout = new GridLayout(2, false);
		group.setLayout(glayout);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two-column grid: each label takes the left cell and its input the right, so rows are
		// added in pairs.
		Label lblDestName = new Label(group, SWT.H_SCROLL);
		lblDestName.setText(Messages.Destination_Name);
		txtDestName = new Text(group, SWT.BORDER);
		txtDestName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		if(!isNativeConnection)
		{
			Label lblKeyName = new Label(group, SWT.H_SCROLL);
			lblKeyName.setText(Messages.CreateDestinationDialog_Destination_Key);
			keyName = new Text(group, SWT.BORDER);
			keyName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		Label lblDestType = new Label(group, SWT.H_SCROLL);
		lblDestType.setText(Messages.Destination_Type);
		comboDestType = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboDestType.setItems(destTypes);
		comboDestType.setText(Messages.QUEUE);
		comboDestType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblDurableSubscriberName = new Label(group, SWT.H_SCROLL);
		lblDurableSubscriberName.setText(Messages.CreateDestinationDialog_DurableSubName);
		txtDurableSubscriberName = new Text(group, SWT.BORDER);
		txtDurableSubscriberName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDurableSubscriberName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Disabled at start because the default type is Queue; the type listener enables it only
		// for a durable subscriber.
		txtDurableSubscriberName.setEnabled(false);
		
		Label lblOrderby = new Label(group, SWT.H_SCROLL);
		lblOrderby.setText(Messages.CreateDestinationDialog_OrderBy);
        comboOrderBy = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        comboOrderBy.setItems(orderBy);
        comboOrderBy.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Index 1 is the None entry of orderBy.
        comboOrderBy.select(1);
		
		// For a non-durable type, the subscriber name is cleared before the field is disabled. For
		// any type other than Queue, order-by is locked to None, which matches okPressed blanking
		// it.
		comboDestType.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean isDurableSubscriberEnabled = comboDestType.getText().equals(Messages.TOPIC_DURABLE_SUBSCRIBER);
				if(!isDurableSubscriberEnabled)
				{
					txtDurableSubscriberName.setText(""); //$NON-NLS-1$
				}
				txtDurableSubscriberName.setEnabled(isDurableSubscriberEnabled);
				
				boolean shared = comboDestType.getText().equals(Messages.QUEUE);
				if(!shared)
				{
					comboOrderBy.setEnabled(false);
					comboOrderBy.select(1);
				}else
				{
					comboOrderBy.setEnabled(true);
				}
			}
		});
		
		ModifyListener focusListener= new ModifyListener() 
		{
			public void modifyText(ModifyEvent event){
				// OK needs a name, a type and an order-by, plus a subscriber name when the type is
				// durable subscriber. The key text is not checked, though its edits rerun this
				// test. Example: Topic with name orders enables OK, since order-by reads None.
				boolean isEnabled = (!"".equals(txtDestName.getText()) 
								&& !"".equals(comboDestType.getText()) 
								&& !"".equals(comboOrderBy.getText())
								&& (!Messages.TOPIC_DURABLE_SUBSCRIBER.equals(
									comboDestType.getText()) || !"".equals(txtDurableSubscriberName.getText()))); //$NON-NLS-1$
				getButton(OK).setEnabled(isEnabled);
			}
		};
		txtDestName.addModifyListener(focusListener);
		if(!isNativeConnection)
			keyName.addModifyListener(focusListener);
		txtDurableSubscriberName.addModifyListener(focusListener);
		comboDestType.addModifyListener(focusListener);
		comboOrderBy.addModifyListener(focusListener);
        // Order-by starts editable, matching the default Queue type.
        comboOrderBy.setEnabled(true);
		return composite;
	}
	
    
	protected void createButtonsForButtonBar(Composite parent) 
	{
        super.createButtonsForButtonBar(parent);
        // OK starts disabled; only the modify listener turns it on.
        getButton(OK).setEnabled(false);
    }
    public String[] getValues()
	{
		return values;
	}
}
