/*
 * Supplies the font names and sizes offered to the user, with the names limited to web-safe fonts
 * that are installed as scalable fonts on the default display. The name list is built once, sorted
 * and cached in FONT_NAMES, and the index lookups search these arrays to find a value's position.
 */
package com.talrero.process.editor.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontHelper {
	/**
	 * Filled on the first getFontNames call; later calls return this same array.
	 */
	private static String[] FONT_NAMES;
	protected static final String[] FONT_SIZES = new String[] {  
		"8", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36"};
	
	protected static final String[] WEB_SAVE_FONTS = {
		"Arial", "Comic Sans MS", "Courier", "Courier New", 
		"Georgia", "Helvetica", "Lucida Console", "Lucida Sans Unicode", 
		"Palatino", "Tahoma", "Times New Roman", "Trebuchet MS", "Verdana",
		"Symbol", "MS Sans Serif", "MS Serif"
	};
	
	public static String[] getFontNames() {
		if (FONT_NAMES != null) {
			return FONT_NAMES;
		}
		List<String> webSaveFonts = new LinkedList<String>();
		for (String font : WEB_SAVE_FONTS) {
			webSaveFonts.add(font);
		}
		// A set keeps each name once when several FontData entries share a family name.
		Set stringItems = new HashSet();
		// The null name and true flag ask SWT for every scalable font.
		FontData[] fontDatas = Display.getDefault().getFontList(null, true);
		for (int i = 0; i < fontDatas.length; i++) {
			if (fontDatas[i].getName() == null) {
				continue;
			}
			String fontName = fontDatas[i].getName();
			if (webSaveFonts.contains(fontName)) {
				stringItems.add(fontName);
			}
		}
		String[] strings = new String[stringItems.size()];
		int i = 0;
		for (Iterator it = stringItems.iterator(); it.hasNext();) {
			strings[i++] = (String) it.next();
		}
		// Sorting gives a fixed order, so the indices from getFontNameIndex match the array shown
		// to the user.
		Arrays.sort(strings);
		FONT_NAMES = strings;
		return strings;
	}
	
	/**
	 * @return the FONT_SIZES
	 */
	public static final String[] getFontSizes() {
		return FONT_SIZES;
	}
	
	/**
	 * The match is exact and case-sensitive; a null, empty or uninstalled name gives -1.
	 */
	public static int getFontNameIndex(String fontName) {
		int idx = -1;
		if (fontName == null || fontName.equals("")) {
			return idx;
		}
		for (int i = 0; i < getFontNames().length; i++) {
			String font = getFontNames()[i];
			if (font.equals(fontName)) {
				idx = i;
				break;
			}
		}
		return idx;
	}
	
	/**
	 * For example "12" gives 2 and "10" gives -1, because only the listed strings match.
	 */
	public static int getFontSizeIndex(String fontSize) {
		int idx = -1;
		if (fontSize == null || fontSize.equals("")) {
			return idx;
		}
		for (int i = 0; i < getFontSizes().length; i++) {
			String size = getFontSizes()[i];
			if (size.equals(fontSize)) {
				idx = i;
				break;
			}
		}
		return idx;
	}
}
