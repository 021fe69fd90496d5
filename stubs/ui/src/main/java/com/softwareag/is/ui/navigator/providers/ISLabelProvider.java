// Stand-in for the vendor's com.softwareag.is.ui.navigator.providers.ISLabelProvider: labels
// navigator nodes by name, with the workbench's folder and file icons.
package com.softwareag.is.ui.navigator.providers;

import com.softwareag.is.ui.navigator.model.ISLeafNode;
import com.softwareag.is.ui.navigator.model.ISTreeParent;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ISLabelProvider extends LabelProvider {

    public String getText(Object element) {
        if (element instanceof ISTreeParent) {
            return ((ISTreeParent) element).getName();
        }
        return super.getText(element);
    }

    public Image getImage(Object element) {
        String key = (element instanceof ISLeafNode) ? ISharedImages.IMG_OBJ_FILE : ISharedImages.IMG_OBJ_FOLDER;
        return PlatformUI.getWorkbench().getSharedImages().getImage(key);
    }
}
