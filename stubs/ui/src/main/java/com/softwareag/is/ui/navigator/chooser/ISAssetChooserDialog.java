// Stand-in for the vendor's com.softwareag.is.ui.navigator.chooser.ISAssetChooserDialog: lets the
// user pick an Integration Server asset. This stand-in offers the asset of its input (shown under
// the given name) and the siblings in its folder on the server, and returns the chosen node.
package com.softwareag.is.ui.navigator.chooser;

import com.softwareag.is.ui.navigator.input.ISAssetEditorInput;
import com.wm.app.b2b.client.Query;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ISAssetChooserDialog extends Dialog {

    private final String title;
    private final ISAssetEditorInput input;
    private final String initialName;
    private final List<NSNode> assets = new ArrayList<NSNode>();
    private org.eclipse.swt.widgets.List list;
    private NSNode selectedAsset;

    /**
     * @param contentTypes the asset content types offered (not used to filter here)
     * @param multiSelect whether several assets may be chosen (one is returned)
     */
    public ISAssetChooserDialog(Shell parent, String title, ISAssetEditorInput input, String initialName,
            String[] contentTypes, boolean multiSelect) {
        super(parent);
        this.title = title;
        this.input = input;
        this.initialName = initialName;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        data.widthHint = 350;
        list.setLayoutData(data);
        NSNode node = input.getNode();
        assets.add(node);
        try {
            Query query = input.getServerNode().getServerConnection().getQuery();
            NSInterface folder = (query != null) ? (NSInterface) query.getNode(node.getNSName().getInterfaceName()) : null;
            if (folder != null) {
                for (NSNode sibling : query.getNodes(folder, node.getPackage(), null)) {
                    if (!sibling.getNSName().equals(node.getNSName())) {
                        assets.add(sibling);
                    }
                }
            }
        } catch (Exception e) {
            // only the input's asset is offered
        }
        for (NSNode asset : assets) {
            list.add(asset == node ? initialName : asset.getNSName().toString());
        }
        list.select(0);
        return composite;
    }

    protected void okPressed() {
        int index = list.getSelectionIndex();
        selectedAsset = index >= 0 ? assets.get(index) : null;
        super.okPressed();
    }

    public NSNode getSelectedAsset() {
        return selectedAsset;
    }
}
