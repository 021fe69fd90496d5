/*
 * Shows a message dialog where the user chooses between creating a new logical server under a
 * typed name and using a given default one. Two radio buttons and a text field feed a shared
 * useNew flag and newLSName through two listeners, which also enable or disable the OK button.
 * Callers read useNew() and getLogicalServerName() after the dialog closes. The listeners touch
 * btnOK, which is set in createButtonBar, so they rely on the dialog being fully built before any
 * user edit.
 */
package com.talrero.process.editor.dialogs;

import com.talrero.core.util.StringUtils;
import com.talrero.process.editor.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Used when Drag-n-Drop service method step to determine whether to use default LS or create a new one.
 * 
 */
public class DndLogicalServerDialog extends MessageDialog {
	private static String[] buttonLabels = { "OK", "Cancel" };

	private String defaultLSName = null;
	private Button btnNew, btnDefault, btnOK;
	private Text txtName;
	private String newLSName = null;
	private boolean useNew = true;

	/**
	 * The final 0 makes button index 0, labelled "OK", the default button.
	 */
	public DndLogicalServerDialog(Shell shell, String message, String newLogicalServerName, String defaultLogicalServerName) {
		super(shell, Messages.getString("ProcessEditor.LogicalServerDialog.Title"), null, message, MessageDialog.NONE, buttonLabels,
				0);

		this.newLSName = newLogicalServerName;
		this.defaultLSName = defaultLogicalServerName;
	}

	protected Control createCustomArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);

		btnNew = new Button(comp, SWT.RADIO);
		btnNew.setText(Messages.getString("ProcessEditor.LogicalServerDialog.New"));

		txtName = new Text(comp, SWT.BORDER);
		txtName.setLayoutData(new GridData(100, SWT.DEFAULT));
		if (newLSName != null) {
			txtName.setText(newLSName);
		}

		btnDefault = new Button(comp, SWT.RADIO);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		btnDefault.setLayoutData(gd);
		btnDefault.setText(Messages.getString("ProcessEditor.LogicalServerDialog.Default", defaultLSName));

		// With a null or empty proposed name, the default radio is preselected and the text field
		// disabled; useNew starts true and is cleared here only in that case.
		if (StringUtils.neitherNullNorEmpty(newLSName)) {
			// default to new ls
			btnNew.setSelection(true);
		} else {
			// default to existing default ls
			btnDefault.setSelection(true);
			txtName.setEnabled(false);
			useNew = false;
		}
		btnNew.addSelectionListener(buttonListener);
		btnDefault.addSelectionListener(buttonListener);
		txtName.addModifyListener(textListener);

		return comp;
	}

	protected Control createButtonBar(Composite parent) {
		super.createButtonBar(parent);

		// Index 0 matches the "OK" entry in buttonLabels, so btnOK is the button the listeners
		// enable and disable.
		btnOK = getButton(0);
		btnOK.setFocus();

		return parent;
	}

	public boolean useNew() {
		return useNew;
	}

	/**
	 * Returns the constructor value or the last typed text, whatever useNew holds.
	 */
	public String getLogicalServerName() {
		return newLSName;
	}

	private ModifyListener textListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.getSource().equals(txtName)) {
				newLSName = txtName.getText();
				// Example: "my-ls" contains '-', so OK is disabled; "myls" passes and enables it.
				if (StringUtils.neitherNullNorEmpty(newLSName) && isValidLogicalServerName(newLSName)) {
					btnOK.setEnabled(true);
				} else {
					btnOK.setEnabled(false);
				}

			}
		}
	};

	/**
	 * Includes the space, so a name such as "a b" is rejected.
	 */
	private static String ILLEGAL_CHARS = "- #&@^!%*:$./\\`;,~+=)(|}{][><\"";

	private boolean isValidLogicalServerName(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (ILLEGAL_CHARS.indexOf(name.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	private SelectionListener buttonListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
			// Keyboard default selection is handled the same as a click.
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {
			if (e.getSource().equals(btnNew)) {
				txtName.setEnabled(true);
				useNew = true;
				// Only the field's length is checked here; the character check runs in
				// textListener.
				if (txtName.getText().length() > 0) {
					btnOK.setEnabled(true);
				} else {
					btnOK.setEnabled(false);
				}
			} else if (e.getSource().equals(btnDefault)) {
				txtName.setEnabled(false);
				useNew = false;
				btnOK.setEnabled(true);
			}
		}
	};

}
