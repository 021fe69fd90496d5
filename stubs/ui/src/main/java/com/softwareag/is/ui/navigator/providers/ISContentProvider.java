// Stand-in for the vendor's com.softwareag.is.ui.navigator.providers.ISContentProvider: tree
// content of the navigator nodes (see NavigatorHelper). With showRoot the root node itself is the
// single top element, otherwise its children (the servers) are.
package com.softwareag.is.ui.navigator.providers;

import com.softwareag.is.ui.navigator.model.ISRootNode;
import com.softwareag.is.ui.navigator.model.ISTreeParent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ISContentProvider implements ITreeContentProvider {

    private final boolean showRoot;

    public ISContentProvider(boolean showRoot) {
        this.showRoot = showRoot;
    }

    public Object[] getElements(Object inputElement) {
        if (showRoot && inputElement instanceof ISRootNode) {
            return new Object[] { inputElement };
        }
        return getChildren(inputElement);
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ISTreeParent) {
            return ((ISTreeParent) parentElement).getChildren().toArray();
        }
        return new Object[0];
    }

    public Object getParent(Object element) {
        return (element instanceof ISTreeParent) ? ((ISTreeParent) element).getParent() : null;
    }

    public boolean hasChildren(Object element) {
        return element instanceof ISTreeParent && !((ISTreeParent) element).getChildren().isEmpty();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
