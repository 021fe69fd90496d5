/*
 * Lets the user pick an Integration Server namespace interface (a folder node) from a tree built
 * for the chosen logical server. The constructor builds a selection listener that the tree
 * receives in createDialogArea. That listener keeps resultNode and the OK button's enabled state
 * in step with the current selection. setDefaultSelection must be called before the dialog opens,
 * since createDialogArea reads logicalServer and interfaceName only once.
 */
package com.talrero.process.editor.dialogs;

import com.softwareag.is.ui.navigator.model.ISTreeParent;
import com.talrero.core.util.StringUtils;
import com.wm.lang.ns.NSInterface;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ISNamespaceChooserDialog extends TitleAreaDialog
{
	private ISelectionChangedListener listener;
	private NSInterface resultNode;
	private String title;
	private String description;
	private String logicalServer;
	private String packageName;
	private String interfaceName;
	private Button okButton = null;

	public ISNamespaceChooserDialog(Shell parentShell, String title, String description)
	{
		super(parentShell);
		this.title = title;
		this.description = description;

		init();
	}

	/**
	 * <p>
	 * Initializes {@link ISelectionChangedListener} to display an error message whenever OK is disabled and vice versa
	 * </p>
	 *
	 */
	private void init()
	{
		listener = new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The button is looked up on the first event because init runs in the constructor,
				// before the button bar exists.
				if (okButton == null)
					okButton = getButton(IDialogConstants.OK_ID);

				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				ISTreeParent node = (ISTreeParent) selection.getFirstElement();
				Object selectionObject = node != null ? node.getRawIsData() : null;

				// Only an NSInterface counts as a valid choice; anything else, or an empty
				// selection, clears resultNode, disables OK and shows the error message.
				if (selectionObject != null && selectionObject instanceof NSInterface)
				{
					resultNode = (NSInterface) selectionObject;
					okButton.setEnabled(true);
					setErrorMessage(null);
				}
				else
				{
					resultNode = null;
					okButton.setEnabled(false);
					setErrorMessage(com.talrero.process.editor.actions.Messages.getString("NewWebServiceConnectorAction.ISChooser.DialogError")); //$NON-NLS-1$
				}
			}
		};
	}

	public NSInterface getResultNode()
	{
		// A node without a package or a namespace name is reported as no selection.
		if (resultNode != null && resultNode.getPackage() != null && resultNode.getNSName() != null)
			return resultNode;
		else
			return null;
	}

	public String getTitle()
	{
		return title;
	}

	private void setTitle()
	{
		// A null title is replaced by an empty string so the shell text is always set.
		if (title == null)
			title = ""; //$NON-NLS-1$

		getShell().setText(title);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control control = super.createContents(parent);

		setTitle();

		// The message goes into the title area, which exists only after super.createContents has
		// run.
		if (StringUtils.neitherNullNorEmpty(description))
		{
			setMessage(description, IMessageProvider.INFORMATION);
		}
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		// The tree opens at the default interface path, or at no particular node when that path is
		// empty.
		new ISNamespaceTree(composite, logicalServer, ISNamespaceTree.AssetType.FOLDER, getTreePathString(), listener);

		return composite;
	}

	// This dialog should not be abritrarily small.
	@Override
	protected Point getInitialSize()
	{
		Point shellSize = super.getInitialSize();
		// Enforces a minimum of 300 by 450; for example, a computed 250 by 500 becomes 300 by 500.
		return new Point(Math.max(shellSize.x, 300), Math.max(shellSize.y, 450));
	}

	public void setDefaultSelection(String logicalServer, String packageName, String interfaceName)
	{
		this.logicalServer = logicalServer;
		this.packageName = packageName;
		this.interfaceName = interfaceName;
	}

	private String getTreePathString()
	{
		if (StringUtils.neitherNullNorEmpty(interfaceName))
		{
			return interfaceName;
		}
		return ""; //$NON-NLS-1$
	}
}
