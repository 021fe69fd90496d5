/*
 * Labels workspace projects by name with the workbench's shared project icon, and other elements
 * as the base label provider does, without an image.
 */
package com.talrero.process.application.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Labels a process project with its name and the workbench's project icon.
 */
public class ProcessProjectLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof IProject) {
			return ((IProject) element).getName();
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof IProject) {
			// A shared workbench image, so this provider does not dispose it.
			return PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
		}
		return null;
	}
}
