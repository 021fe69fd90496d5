/*
 * Caches a bold and a styled variant of one base SWT font and tracks the fonts it creates so they
 * can be disposed later. getBoldFont and getStyledFont compare the requested font with the
 * remembered base font, and a different base disposes both cached variants before new ones are
 * built. Each variant copies the base FontData, ORs in the style bits and can take a family and
 * height from setFontFamily and setFontSize. The FormColors made in the constructor also supplies
 * the Display used for every new font.
 */
package com.talrero.process.editor.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

public class BoldFontHolder {

	/**
	 * Base font the cached variants were built from; compared with equals to decide when they must
	 * be rebuilt.
	 */
	private Font normalFont;
	private Font boldFont = null;
	private Font styledFont = null;
	private FormColors colors;
	/**
	 * Zero or less keeps the height of the base font.
	 */
	private int fontSize = 0;
	/**
	 * Null keeps the family name of the base font.
	 */
	private String fontFamily;
	/**
	 * Fonts created by the public create methods are added here, and disposeFont releases only
	 * fonts found in this list.
	 */
	private List<Font> allocatedFonts = null;
	private List<Color> allocatedColors = null;

	public BoldFontHolder(Display display) {
		colors = new FormColors(display);
		allocatedColors = new ArrayList<Color>();
		allocatedFonts = new ArrayList<Font>();
	}

	/**
	 * The returned font belongs to this holder and is reused while the same base font is passed;
	 * it is disposed when the base changes or dispose runs, so callers should not dispose it.
	 */
	public Font getBoldFont(Font font) {
		createBoldFont(font);
		return boldFont;
	}

	/**
	 * Unlike the bold variant, a new font is built on every call and the previous styled font is
	 * disposed, so a font returned earlier becomes unusable.
	 */
	public Font getStyledFont(Font font, int style) {
		createStyledFont(font, style);
		return styledFont;
	}

	private void createStyledFont(Font font, int style) {
		if (normalFont == null || !normalFont.equals(font)) {
			normalFont = font;
			dispose();
		}
		if (styledFont == null) {
			styledFont = createStyledFont(colors.getDisplay(), normalFont, style);
			allocatedFonts.add(styledFont);
		} else {
			// A styled font already disposed elsewhere, for example by disposeAllFonts, is simply
			// replaced.
			if (!styledFont.isDisposed()) {
				styledFont.dispose();
				styledFont = null;
			}
			styledFont = createStyledFont(colors.getDisplay(), normalFont, style);
			allocatedFonts.add(styledFont);
		}
	}

	private void createBoldFont(Font font) {
		if (normalFont == null || !normalFont.equals(font)) {
			normalFont = font;
			dispose();
		}
		if (boldFont == null) {
			boldFont = createBoldFont(colors.getDisplay(), normalFont);
		}
	}

	/**
	 * Releases only the two cached variants; the base font stays with the caller and the list
	 * entries remain.
	 */
	public void dispose() {
		if (boldFont != null) {
			boldFont.dispose();
			boldFont = null;
		}
		if (styledFont != null) {
			styledFont.dispose();
			styledFont = null;
		}
	}

	public void disposeColors() {
		if (colors != null) {
			colors.dispose();
		}
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontFamily(String family) {
		this.fontFamily = family;
	}

	public Font createBoldFont(Display display, Font regularFont) {
		FontData[] fontDatas = regularFont.getFontData();
		for (int i = 0; i < fontDatas.length; i++) {
			// Style bits are combined, so an italic base font becomes bold italic.
			fontDatas[i].setStyle(fontDatas[i].getStyle() | SWT.BOLD);
			if (fontFamily != null) {
				fontDatas[i].setName(fontFamily);
			}
			if (fontSize > 0) {
				fontDatas[i].setHeight(fontSize);
			}
		}
		Font f = new Font(display, fontDatas);
		allocatedFonts.add(f);
		return f;

	}

	public Font createStyledFont(Display display, Font regularFont, int style) {
		FontData[] fontDatas = regularFont.getFontData();
		for (int i = 0; i < fontDatas.length; i++) {
			fontDatas[i].setStyle(fontDatas[i].getStyle() | style);
			if (fontFamily != null) {
				fontDatas[i].setName(fontFamily);
			}
			if (fontSize > 0) {
				fontDatas[i].setHeight(fontSize);
			}
		}
		Font f = new Font(display, fontDatas);
		allocatedFonts.add(f);
		return f;
	}

	/**
	 * Fonts not created by this holder are ignored, so a caller's own font is not released by
	 * mistake.
	 */
	public void disposeFont(Font font) {
		if (font == null || font.isDisposed()) {
			return;
		}
		if (allocatedFonts.contains(font)) {
			font.dispose();
			allocatedFonts.remove(font);
			font = null;
		}
	}

	/**
	 * Only colors held in allocatedColors are disposed; anything else is left to its owner.
	 */
	public void disposeColor(Color color) {
		if (color == null || color.isDisposed()) {
			return;
		}
		if (allocatedColors.contains(color)) {
			color.dispose();
			allocatedColors.remove(color);
			color = null;
		}
	}

	public void disposeAllFonts() {
		if (allocatedFonts == null) {
			return;
		}
		Iterator<Font> it = allocatedFonts.iterator();
		while (it.hasNext()) {
			Font f = it.next();
			if (f == null || f.isDisposed()) {
				continue;
			}
			f.dispose();
			f = null;
		}
		// The isDisposed checks skip cached variants that the loop above already released through
		// the list.
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}
		if (styledFont != null && !styledFont.isDisposed()) {
			styledFont.dispose();
		}
	}

	/**
	 * Releases remaining fonts and the FormColors when the holder is garbage collected.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		disposeAllFonts();
		disposeColors();
	}

}
