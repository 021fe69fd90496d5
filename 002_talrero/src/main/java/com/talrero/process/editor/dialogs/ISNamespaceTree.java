package com.talrero.process.editor.dialogs;

import com.softwareag.is.ui.navigator.NavigatorHelper;
import com.softwareag.is.ui.navigator.model.ISBlazeRuleServiceNode;
import com.softwareag.is.ui.navigator.model.ISDocumentTypeNode;
import com.softwareag.is.ui.navigator.model.ISLeafNode;
import com.softwareag.is.ui.navigator.model.ISRootNode;
import com.softwareag.is.ui.navigator.model.ISServerNode;
import com.softwareag.is.ui.navigator.model.ISServiceNode;
import com.softwareag.is.ui.navigator.model.ISTreeParent;
import com.softwareag.is.ui.navigator.model.ISWebServiceConnectorNode;
import com.softwareag.is.ui.navigator.providers.ISContentProvider;
import com.softwareag.is.ui.navigator.providers.ISLabelProvider;
import com.softwareag.is.ui.navigatorplugin.tn.TNDocumentNode;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.wm.app.b2b.client.ns.NSRecordStub;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Wraps a TreeViewer over the Integration Server navigator model, filtered to one asset type and
 * optionally to one logical server. The chosen asset name is kept in selectionResult and the raw
 * object in selectionObject.
 */
public class ISNamespaceTree
{
    private Composite parent;
    // logical server
    private String logicalServer;

    /**
     * Enum for asset type. Types may be added if required
     *
     */
    public enum AssetType
    {
        IS_SERVICE, RULE_SERVICE, DOCUMENT_TYPE, DOCUMENT_TYPE_WITH_TN, WEB_SERVICE, FOLDER, EVENT_TYPE;

        /**
         * Return if the provided nsNode is of the enums type
         * 
         * @param nsNode
         *            the node as object
         * @return true, if element is valid
         */
        public boolean isValidAssetType(Object nsNode)
        {
            // FOLDER accepts every non-leaf node. DOCUMENT_TYPE and EVENT_TYPE accept the same
            // node class.
            switch (this)
            {
            case IS_SERVICE:
                return (nsNode instanceof ISServiceNode);
            case RULE_SERVICE:
                return (nsNode instanceof ISBlazeRuleServiceNode);
            case DOCUMENT_TYPE:
                return (nsNode instanceof ISDocumentTypeNode);
            case DOCUMENT_TYPE_WITH_TN:
                return ((nsNode instanceof ISDocumentTypeNode) || (nsNode instanceof com.softwareag.is.ui.navigatorplugin.tn.TNDocumentNode));
            case WEB_SERVICE:
                return (nsNode instanceof ISWebServiceConnectorNode);
            case FOLDER:
                // everything in the namespace except leaf nodes (i.e. is 'folders')
                return (!(nsNode instanceof ISLeafNode));
            case EVENT_TYPE:
                return (nsNode instanceof ISDocumentTypeNode);
            default:
                return false;
            }
        }

        /**
         * Maps the raw data of a selected node to the string result. Data of an unexpected type,
         * or a type this constant does not handle such as FOLDER, yields "" and never null.
         */
        public String getResultForAssetType(Object data)
        {
            switch (this)
            {
            case IS_SERVICE:
            case RULE_SERVICE:
            case WEB_SERVICE:
            {
                if (data instanceof com.wm.lang.ns.NSService)
                {
                    return ((NSService) data).getNSName().toString();
                }
                break;
            }
            case DOCUMENT_TYPE:
            {
                if (data instanceof com.wm.lang.ns.NSRecord)
                {
                    return ((NSRecord) data).getNSName().toString();
                }
                else if (data instanceof com.wm.app.b2b.client.ns.NSRecordStub)
                {
                    return ((NSRecordStub) data).getNSName().toString();
                }
                break;
            }
            case DOCUMENT_TYPE_WITH_TN:
            {
                // A TN document is stored as the node itself rather than its raw data, so it is
                // matched before the NSRecord checks and answered with its display name.
                if (data instanceof TNDocumentNode)
                {
                    return ((TNDocumentNode) data).getName();
                }
                else if (data instanceof com.wm.lang.ns.NSRecord)
                {
                    return ((NSRecord) data).getNSName().toString();
                }
                else if (data instanceof com.wm.app.b2b.client.ns.NSRecordStub)
                {
                    return ((NSRecordStub) data).getNSName().toString();
                }
                break;
            }
            case EVENT_TYPE:
            {
                if (data instanceof com.wm.lang.ns.NSRecord)
                {
                    return ((NSRecord) data).getNSName().toString();
                }
                else if (data instanceof com.wm.app.b2b.client.ns.NSRecordStub)
                {
                    return ((NSRecordStub) data).getNSName().toString();
                }
                break;
            }
            default:
                break;
            }
            return "";
        }

        /**
         * Any type without its own title, FOLDER included, falls back to the service title.
         */
        public String getTitleForAssetType()
        {
            switch (this)
            {
            case IS_SERVICE:
                return Messages.getString("ISAssetBrowserDialog.title.chooseService"); //$NON-NLS-1$
            case RULE_SERVICE:
                return Messages.getString("ISAssetBrowserDialog.title.chooseRuleService"); //$NON-NLS-1$
            case DOCUMENT_TYPE_WITH_TN:
            case DOCUMENT_TYPE:
                return Messages.getString("ISAssetBrowserDialog.title.chooseDocument"); //$NON-NLS-1$
            case EVENT_TYPE:
                return Messages.getString("ISAssetBrowserDialog.title.chooseDocument"); //$NON-NLS-1$
            case WEB_SERVICE:
                return Messages.getString("ISAssetBrowserDialog.title.chooseWebServiceDescriptor"); //$NON-NLS-1$
            default:
                return Messages.getString("ISAssetBrowserDialog.title.chooseService"); //$NON-NLS-1$
            }
        }
    }

    // GUI bits
    private TreeViewer treeViewer = null;
    // resulting nodes
    private String selectionResult = "";
    // filter type
    private AssetType assetType = AssetType.IS_SERVICE;
    // expansion state
    private String expansionPath;
    // last selected result
    private Object selectionObject;
    // selection listener
    private ISelectionChangedListener listener;
    // the server node
    private ISServerNode serverNode = null;
    // isClient for the server
    private IntegrationServerClient isClient = null;
    // navigation root node
    private ISRootNode rootNode = null;
    // save the expand of all folders
    private static Map<String, Object[]> expandElementsMap = new HashMap<String, Object[]>();
    /**
     * Expanded elements are kept per logical server under the key "all" when no server is given.
     * The map is static, so the state outlives each dialog and is shared by every tree instance.
     */
    private ITreeViewerListener expandListener;

    /**
     * Creates the namespace tree
     * 
     * @param parent
     * @param serverName
     * @param filterType
     * @param expansionPath
     */
    public ISNamespaceTree(Composite parent, String serverName, AssetType filterType, String expansionPath)
    {
        super();
        this.parent = parent;
        // default logical server
        this.logicalServer = serverName;
        this.expansionPath = expansionPath;
        this.assetType = filterType;
        /*
         * Add selection listener to ensure asset type is maintained. Use last
         * selection if doubleclick is used the second selection is an empty
         * selection
         */
        this.listener = new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // Every selected element other than a TNDocumentNode is assumed to be an
                // ISTreeParent. A TNDocumentNode is checked first, before any raw data is taken.
                Object node = selection.getFirstElement();
                if (node == null)
                {
                    return;
                }
                /*
                 * A TNDocumentNode is not an ISTreeParent too, so prevent a casting to simulate a ISTreeParent
                 * here, because the this.selectionObject is of type Object and it is the final correct object!
                 * no need for a TNDocument.getRawData() call in this class.
                 */
                if (node instanceof TNDocumentNode)
                {
                    selectionObject = node;
                }
                else
                {
                    selectionObject = ((ISTreeParent) node).getRawIsData();
                }
                // The result is recalculated on every non-empty selection, even for nodes of the
                // wrong type or folders. In those cases it becomes "".
                selectionResult = assetType.getResultForAssetType(selectionObject);
            }
        };
        this.createTreeViewer();
    }

    /**
     * Creates the namespace tree
     * 
     * @param parent
     * @param serverName
     * @param filterType
     * @param expansionPath
     * @param listener
     */
    public ISNamespaceTree(Composite parent, String serverName, AssetType filterType, String expansionPath,
            ISelectionChangedListener listener)
    {
        super();
        this.parent = parent;
        // default logical server
        this.logicalServer = serverName;
        this.expansionPath = expansionPath;
        this.assetType = filterType;
        this.listener = listener;
        this.createTreeViewer();
    }

    /**
     * creates the treeviewer
     */
    protected void createTreeViewer()
    {
        // The viewer reports the expanded elements from before the event, so the saved array is
        // adjusted by one. For example, with 3 expanded, a collapse stores 2 and an expand stores
        // 4.
        expandListener = new ITreeViewerListener()
        {
            public void treeCollapsed(TreeExpansionEvent event)
            {
                // Assumes the collapsed element is in the expanded list. If it is not, the loop
                // writes one element past the array's end.
                Object[] elements = new Object[event.getTreeViewer().getExpandedElements().length - 1];
                int i = 0;
                for (Object ele : event.getTreeViewer().getExpandedElements())
                {
                    if (!ele.equals(event.getElement()))
                    {
                        elements[i] = ele;
                        i++;
                    }
                }
                if (logicalServer == null || logicalServer.equals(""))
                {
                    expandElementsMap.put("all", elements);
                }
                else
                {
                    expandElementsMap.put(logicalServer, elements);
                }
            }

            public void treeExpanded(TreeExpansionEvent event)
            {
                Object[] elements = new Object[event.getTreeViewer().getExpandedElements().length + 1];
                int i = 0;
                for (Object ele : event.getTreeViewer().getExpandedElements())
                {
                    elements[i] = ele;
                    i++;
                }
                elements[i] = event.getElement();
                if (logicalServer == null || logicalServer.equals(""))
                {
                    expandElementsMap.put("all", elements);
                }
                else
                {
                    expandElementsMap.put(logicalServer, elements);
                }
            }
        };
        // create tree panel and set layout
            parent.setLayout(new GridLayout());
            parent.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
    
            // create the tree viewer
            treeViewer = new TreeViewer(parent, SWT.NONE);
            treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
            treeViewer.setContentProvider(new ISContentProvider(false));
            treeViewer.setLabelProvider(new ISLabelProvider());
            treeViewer.setComparator(new ViewerComparator());
            treeViewer.addFilter(this.getAssetTypeViewerFilter());
            // Hash lookup needs the model nodes to have stable equals and hashCode, because
            // elements are found again by identity across refreshes.
            treeViewer.setUseHashlookup(true);
            treeViewer.addTreeListener(expandListener);
            treeViewer.addSelectionChangedListener(listener);
            treeViewer.addDoubleClickListener(new IDoubleClickListener()
            {
                public void doubleClick(DoubleClickEvent event)
                {
                    ISelection selection = event.getSelection();
                    Object item;
                    if (selection instanceof IStructuredSelection)
                    {
                        item = ((IStructuredSelection) selection).getFirstElement();
                        if (item == null)
                        {
                            return;
                        }
                        // raise an notifier and ok button event on the main dialog
                        if ((item instanceof ISLeafNode) && assetType.isValidAssetType(item))
                        {
                            /*
                             * Do not cast here. Only get the rawData when there is no possibility to get TNDocument 
                             * otherwise use the complete node
                             */
                            if (item instanceof TNDocumentNode)
                            {
                                selectionObject = item;
                            }
                            else if (item instanceof ISTreeParent)
                            {
                                selectionObject = ((ISTreeParent) item).getRawIsData();
                            }
                            selectionResult = assetType.getResultForAssetType(selectionObject);
                            // Fires SWT.Selection on the parent composite, which the enclosing
                            // dialog treats as an OK event.
                            parent.notifyListeners(SWT.Selection, new Event());                            
                        }
                        // expand or collapse trees on double click
                        else
                        {
                            if(treeViewer.getExpandedState(item))
                            {
                                treeViewer.collapseToLevel(item, 1);
                            }
                            else
                            {
                                treeViewer.expandToLevel(item, 1);
                            }                        
                        }
                    }
                }
            });
            // set the tree root
            setTreeRoot();
            // restore the expansion state of the tree
            restoreExpansionState();
    }

    /**
     * getter for the treeviewer
     * 
     * @return treeviewer
     */
    public TreeViewer getTreeViewer()
    {
        return treeViewer;
    }

    /**
     * set the tree root
     */
    private void setTreeRoot()
    {
        rootNode = com.softwareag.is.ui.navigator.NavigatorHelper.getInstance().getRootNode();
        // ony if there is a server name
        if (logicalServer != null && !logicalServer.equals(""))
        {
            // get the server node
            serverNode = com.softwareag.is.ui.navigator.NavigatorHelper.getInstance().findServerNodeForName(
                    logicalServer);
            isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
        }
        treeViewer.setInput(rootNode);
    }

    /**
     * restore the expansion state
     */
    private void restoreExpansionState()
    {
        // Two levels are always expanded first. After that, either the explicit path is selected
        // and revealed, or the saved expansion for this server is restored, never both.
        if (treeViewer != null)
        {
            treeViewer.expandToLevel(2);
            // expand the path 
            if (expansionPath != null && !"".equals(expansionPath))
            {
                if (isClient != null)
                {
                    try
                    {
                        // Any failure here leaves only the two-level expansion: an unknown name,
                        // no node found, or a null serverNode. The exception is swallowed.
                        NSNode nsNode = isClient.getNode(NSName.create(expansionPath));
                        ISTreeParent theNode = NavigatorHelper.getInstance().getNodeFromName(nsNode.getPackage(),
                                nsNode.getNSName(), serverNode, false);
                        treeViewer.setSelection(new StructuredSelection(theNode.getTreePathToServer(serverNode)), true);                        
                    }
                    catch (Exception ignore)
                    {
                        // do nothing
                    }
                }
            }
            else if (expandElementsMap != null && treeViewer != null)
            {
                if (logicalServer == null || logicalServer.equals(""))
                {
                    if (expandElementsMap.containsKey("all"))
                    {
                        treeViewer.setExpandedElements(expandElementsMap.get("all"));
                    }
                }
                else
                {
                    if (expandElementsMap.containsKey(logicalServer))
                    {
                        treeViewer.setExpandedElements(expandElementsMap.get(logicalServer));
                    }
                }
            }
        }
    }

    /**
     * Sets the expansion Path
     * 
     * @param nodePath
     */
    public void setExpansionPath(String nodePath)
    {
        // Only read while createTreeViewer runs, so setting it after construction has no effect on
        // the tree already built.
        this.expansionPath = nodePath;
    }

    /**
     * Returns a filter that shows only the chosen server and leaf nodes of the asset type
     * 
     * @return the viewer filter
     */
    private ViewerFilter getAssetTypeViewerFilter()
    {
        return new ViewerFilter()
        {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element)
            {
                if (element instanceof ISServerNode)
                {
                    // filter for logical server
                    if (serverNode != null)
                    {
                        if (!((ISServerNode) element).equals(serverNode))
                        {
                            return false;
                        }
                    }
                }
                else if (element instanceof ISLeafNode)
                {
                    // leaf node, check the adaptable if it is the right type (asset type)
                    return assetType.isValidAssetType(element);
                }
                // Non-leaf nodes always pass, so folders stay visible even when none of their
                // children match.
                return true;
            }
        };
    }

    /**
     * returns the selection result of the dialog
     * 
     * @return the NSName as string
     */
    public String getResult()
    {
        return selectionResult;
    }

    /**
     * returns the last selected object
     * 
     * @return the Object
     */
    public Object getResultObject()
    {
        return selectionObject;
    }
}
