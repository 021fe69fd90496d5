package com.talrero.process.editor.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colour helpers that adapt the editor's colours to the desktop colour scheme.
 */
public class ColorUtils {

	private ColorUtils() {
	}

	/**
	 * The scheme counts as inverted when the desktop runs in high contrast mode or its list
	 * background is dark (brightness below half). Outside the UI thread it counts as normal.
	 */
	public static boolean isInvertedColorScheme() {
		// getCurrent is null off the UI thread, where no system colour can be read.
		Display display = Display.getCurrent();
		if (display == null) {
			return false;
		}
		if (display.getHighContrast()) {
			return true;
		}
		RGB background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		// Weighted luma from 0 to 255, e.g. white gives 255, and grey (128, 128, 128) gives 128,
		// which still counts as normal.
		int brightness = (background.red * 299 + background.green * 587 + background.blue * 114) / 1000;
		return brightness < 128;
	}

	/**
	 * Returns the colour as given for a normal scheme and its inverse for an inverted one, e.g.
	 * (25, 25, 25) becomes (230, 230, 230) on a dark desktop.
	 */
	public static RGB getRelativeRGB(int red, int green, int blue) {
		if (isInvertedColorScheme()) {
			return new RGB(255 - red, 255 - green, 255 - blue);
		}
		return new RGB(red, green, blue);
	}
}
