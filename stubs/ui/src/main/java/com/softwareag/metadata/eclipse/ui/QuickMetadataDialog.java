// Stand-in for the vendor's com.softwareag.metadata.eclipse.ui.QuickMetadataDialog: a quick search
// dialog over a metadata store that lists the matching assets and lets the user select them. It
// can also be embedded in another dialog (showEmbedUI). No metadata store is part of this IDE, so
// the search finds no assets.
package com.softwareag.metadata.eclipse.ui;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.query.api.IQueryConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class QuickMetadataDialog extends Dialog {

    private final String title;
    private final IQueryConstants.StoreTypes storeType;
    private ListViewer resultViewer;
    private Object[] selectedElements = new Object[0];

    public QuickMetadataDialog(Shell parentShell, String title, IQueryConstants.StoreTypes storeType) {
        super(parentShell);
        this.title = title;
        this.storeType = storeType;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    /** The asset type searched for; null searches all types. */
    protected IQueryConstants.ISearchTypes getType() {
        return null;
    }

    /** (Re)runs the search and shows its result. */
    public void init() {
        if (resultViewer != null && !resultViewer.getControl().isDisposed()) {
            resultViewer.setInput(search(getType(), storeType));
        }
    }

    /** Builds the search area inside another dialog and returns its control. */
    public Control showEmbedUI(Composite parent) {
        return createDialogArea(parent);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        Text searchText = new Text(composite, SWT.BORDER | SWT.SEARCH);
        searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        resultViewer = new ListViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        resultViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        resultViewer.setContentProvider(new ArrayContentProvider());
        resultViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return (element instanceof IMetadataAsset) ? ((IMetadataAsset) element).getDisplayName() : super.getText(element);
            }
        });
        resultViewer.addSelectionChangedListener(event ->
                selectedElements = ((IStructuredSelection) event.getSelection()).toArray());
        init();
        return composite;
    }

    private List<IMetadataAsset> search(IQueryConstants.ISearchTypes type, IQueryConstants.StoreTypes store) {
        return new ArrayList<IMetadataAsset>();
    }

    public Object[] getSelectedElements() {
        return selectedElements;
    }

    public List<IMetadataAsset> getSelectedIThings() {
        List<IMetadataAsset> assets = new ArrayList<IMetadataAsset>();
        for (Object element : selectedElements) {
            if (element instanceof IMetadataAsset) {
                assets.add((IMetadataAsset) element);
            }
        }
        return assets;
    }

    public IMetadataAsset getSelectedAsset() {
        List<IMetadataAsset> assets = getSelectedIThings();
        return assets.isEmpty() ? null : assets.get(0);
    }

    /** The display name of the selected asset, or "". */
    public String getSelected() {
        IMetadataAsset asset = getSelectedAsset();
        return asset != null && asset.getDisplayName() != null ? asset.getDisplayName() : "";
    }
}
