/*
 * Gives the case list its labels: a case shows its name and any other element, such as a loading
 * or no-results message, shows its toString text. No images are given.
 */
package com.talrero.process.editor.agileapps;

import com.talrero.process.model.ICase;
import com.talrero.sc.eclipse.SharedImages;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class QuickTaskCaseLabelProvider extends LabelProvider implements
		ILabelDecorator {
	/**
	 * Override the ILabelProvider method; no image is shown for the elements.
	 */

	@Override
	public Image getImage(Object element) {
		Image img = null;
		return img;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ICase) {
			ICase newCase = (ICase) element;
			return (newCase != null) ? decorateText(newCase.getName(), element) : "";
		}
		else {
			return element.toString();
		}
	}

	private void registerIcon(String key, String iconPath) {
		try {
			SharedImages.registerImageFromPlugin(key, "com.softwareag.process.agileapps", iconPath);
		}
		catch (Exception e) {
			try {
				SharedImages.registerImage(key, (String) null, iconPath);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * The text is returned unchanged, so a case label is exactly the case's name.
	 */
	public String decorateText(String text, Object element) {
		return text;
	}

	public Image decorateImage(Image image, Object element) {
		return null;

	}

}
