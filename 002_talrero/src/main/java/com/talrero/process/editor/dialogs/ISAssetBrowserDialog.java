package com.talrero.process.editor.dialogs;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.eclipse.ExtensionUtil;
import com.softwareag.metadata.eclipse.ui.QuickDocumentDialog;
import com.softwareag.metadata.eclipse.ui.QuickMetadataDialog;
import com.softwareag.metadata.eclipse.ui.QuickRulesDialog;
import com.softwareag.metadata.eclipse.ui.QuickServiceDialog;
import com.softwareag.metadata.eclipse.ui.QuickWebServicesDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree.AssetType;
import com.talrero.process.editor.wmeda.IWmEDAUI;
import com.talrero.process.editor.wmeda.WmEDAUtil;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.osgi.framework.Bundle;

/**
 * An Yet Another IS asset browsing dialog
 *
 */
public class ISAssetBrowserDialog extends Dialog
{
	/**
	 * Server that the namespace tree browses; passed unchanged to ISNamespaceTree when the dialog
	 * area is built.
	 */
	private String logicalServer;
	/**
	 * Read only when the IS Namespace tab is built, so setExpansionPath must be called before the
	 * dialog opens for it to take effect.
	 */
	private String expansionPath;

	private ISNamespaceTree isNamespaceTree;
	private TabFolder tabFolder;
	private TabItem isNamespaceTab, metadataTab, edaEventTab;
	private ISNamespaceTree.AssetType assetType;

	/**
	 * Starts empty so getResult never returns null, even when the dialog is cancelled or no tab
	 * gives a selection.
	 */
	private String selectionResult = "";

	private QuickMetadataDialog metadataDialog;

	private Dialog edaEventDialog;

	/**
	 * When true, the EDA Event Store tab is left out even if the EDA bundle is installed.
	 */
	private boolean isSignal = false;

	/**
	 * Use this constructor to set isSignal; the other constructor leaves it false, so the EDA tab
	 * can appear.
	 */
	public ISAssetBrowserDialog(Shell parent, String logicalServer, AssetType assetType, boolean isSignal)
	{
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

		this.logicalServer = logicalServer;
		this.assetType = assetType;

		this.isSignal = isSignal;
	}

	public ISAssetBrowserDialog(Shell parent, String logicalServer, AssetType assetType)
	{
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

		this.logicalServer = logicalServer;
		this.assetType = assetType;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Shell shell = getShell();
		shell.setText(assetType.getTitleForAssetType());

		parent.setLayout(new GridLayout());

		// Set dialog size
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.heightHint = 400;
		layoutData.widthHint = 500;
		parent.setLayoutData(layoutData);

		tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.setLayout(new GridLayout());
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Initialises the metadata dialog lazily, on each switch to its tab, rather than while the
		// dialog is being built.
		tabFolder.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				if (e.item == null)
					return;
				if (e.item instanceof TabItem)
				{
					TabItem activeTab = (TabItem) e.item;
					// metadataTab is null when CentraSite integration is absent, so this
					// comparison never matches and metadataDialog is never touched.
					if (activeTab == metadataTab)
						metadataDialog.init();
				}
			}
		});

		// The namespace tab is created first, so it is the default selected tab unless the EDA tab
		// takes over selection.
		createISNamespaceTab();

		if (ExtensionUtil.isCentraSiteIntegrationInstalled())
			createMetadataTab();

		// The EDA tab is offered only when the EDA bundle is present and the browser is not for a
		// signal.
		Bundle edaPlugin = Platform.getBundle("com.talrero.process.eda"); //$NON-NLS-1$
		if (edaPlugin != null && !isSignal)
			createEDAEventStoreTab();

		return tabFolder;
	}

	/**
	 * <p>
	 * Populates the IS Namespace tab with the ISNamespaceTree.
	 *
	 */
	protected void createISNamespaceTab()
	{
		Composite nsComposite = new Composite(tabFolder, SWT.NONE);
		isNamespaceTree = new ISNamespaceTree(nsComposite, logicalServer, this.assetType, this.expansionPath);

		isNamespaceTab = new TabItem(tabFolder, SWT.NONE);
		isNamespaceTab.setText(Messages.getString("ISAssetBrowserDialog.title.tab.browseIS")); //$NON-NLS-1$
		isNamespaceTab.setControl(nsComposite);

		// Add selection listener to trigger OK press
		nsComposite.addListener(SWT.Selection, new Listener()
		{

			public void handleEvent(Event arg0)
			{
				okPressed();
			}
		});
	}

	/**
	 * If CentraSite integration exists, populates the CentraSite tab with the corresponding dialog
	 * descendant (i.e. - based on Process Definition Asset Type)
	 *
	 */
	protected void createMetadataTab()
	{
		metadataDialog = createMetadataDialog(tabFolder);
		Control dlg = metadataDialog.showEmbedUI(tabFolder);
		metadataTab = new TabItem(tabFolder, SWT.NONE);
		metadataTab.setText(Messages.getString("ISAssetBrowserDialog.title.tab.browseMetadata")); //$NON-NLS-1$
		metadataTab.setControl(dlg);
	}

	/**
	 * If the WM EDA UI extension exists, creates an Event Type tab within TabFolder using its event type browser
	 * dialog
	 *
	 */
	protected void createEDAEventStoreTab()
	{
		IWmEDAUI wmEDAUI = WmEDAUtil.getWmEDAUIExtension();
		// Without the EDA UI extension, no tab is added and edaEventTab stays null.
		if (wmEDAUI == null)
			return;

		edaEventDialog = wmEDAUI.getEventTypeBrowserDialog(tabFolder.getShell(), true, true);
		Control dlg = wmEDAUI.getControl(tabFolder, edaEventDialog);

		edaEventTab = new TabItem(tabFolder, SWT.NONE);
		edaEventTab.setText(Messages.getString("ISAssetBrowserDialog.title.tab.browseEdaEventStore")); //$NON-NLS-1$
		edaEventTab.setControl(dlg);

		// If the intended resource type is EDA Event Type, let's make the user's search easier and put EDA Event Type
		// tab as the active tab when opened
		if (assetType.equals(AssetType.EVENT_TYPE))
			tabFolder.setSelection(edaEventTab);
	}

	/**
	 * Builds the CentraSite browser that matches the asset type; unmatched types get a plain
	 * document dialog without the TN option.
	 */
	private QuickMetadataDialog createMetadataDialog(Composite composite)
	{
		// Return an appropriate QuickMetadataDiallog based on the asset type which has been used to open the
		// ISAssetBrowser Dialog
		switch (assetType)
		{
		// Asset Types related to IS Asset Types
		case IS_SERVICE:
			return new QuickServiceDialog(composite.getShell());
		case RULE_SERVICE:
			return new QuickRulesDialog(composite.getShell());
		case DOCUMENT_TYPE:
			return new QuickDocumentDialog(composite.getShell(), false);
		case DOCUMENT_TYPE_WITH_TN:
			return new QuickDocumentDialog(composite.getShell(), true);
		case WEB_SERVICE:
			return new QuickWebServicesDialog(composite.getShell());

			// Asset Types related to EDA Event Store Types
		case EVENT_TYPE:
			return new QuickEventTypeDialog(composite.getShell());

			// If no asset type matches, generic Quick Documents Dialog will be popped up
		default:
			return new QuickDocumentDialog(composite.getShell(), false);
		}
	}

	/**
	 * Allows the caller to span the browser at a given folder node on the tree which is retrieved from that node's full
	 * path. This must be invoked before {@link #open()} otherwise the iniitialization will be ignored since SWT UI must
	 * be initialized when opening the dialog.
	 *
	 * @param nodePath
	 */
	public void setExpansionPath(String nodePath)
	{
		this.expansionPath = nodePath;
	}

	public String getResult()
	{
		return selectionResult;
	}

	public Object getSelectedISNode()
	{
		if (isNamespaceTree != null)
			return isNamespaceTree.getResultObject();
		return null;
	}

	/**
	 * Only one branch runs. selectionResult stays unchanged when the selected tab matches none of
	 * the known tabs.
	 */
	@Override
	protected void okPressed()
	{
		// Determines the selected tab [i.e. - Namespace, CentraSite and EDA Event Store] and executes its selection
		// results.
		if (tabFolder.getSelection()[0] == isNamespaceTab)
		{
			selectionResult = isNamespaceTree.getResult();
		}
		else if (tabFolder.getSelection()[0] == metadataTab)
		{
			selectionResult = metadataDialog.getSelected();
		}
		else if (tabFolder.getSelection()[0] == edaEventTab)
		{
			// The extension is looked up again here; it was non-null when this tab was created.
			IWmEDAUI wmEDAUI = WmEDAUtil.getWmEDAUIExtension();
			wmEDAUI.okPressed(edaEventDialog);
			selectionResult = wmEDAUI.getSelected(edaEventDialog);
		}
		super.okPressed();
	}

	public IMetadataAsset getSelectedMetadataAsset()
	{
		if (metadataDialog == null)
			return null;

		// Used only as a guard: the fallback to getSelectedAsset runs only when at least one item
		// is selected.
		List<IMetadataAsset> assets = metadataDialog.getSelectedIThings();

		// QuickDocumentDialog and QuickEventTypeDialog provide the asset directly via getMetadataAsset; fall back to
		// getSelectedAsset otherwise
		IMetadataAsset asset = null;
		if (metadataDialog instanceof QuickDocumentDialog)
		{
			QuickDocumentDialog metadataDialog = (QuickDocumentDialog) this.metadataDialog;
			asset = metadataDialog.getMetadataAsset();
		}
		else if (metadataDialog instanceof QuickEventTypeDialog)
		{
			QuickEventTypeDialog metadataDialog = (QuickEventTypeDialog) this.metadataDialog;
			asset = metadataDialog.getMetadataAsset();
		}

		// Returns null when the dialog gives no direct asset and nothing is selected.
		if (asset == null && assets != null && assets.size() > 0)
			asset = metadataDialog.getSelectedAsset();

		return asset;
	}
}
