package com.talrero.process.editor.utils;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.custom.CCombo;

/**
 * A combo viewer over a flat CCombo, as used on the tabbed property sections.
 */
public class CComboViewer extends ComboViewer {

	/**
	 * ComboViewer drives the CCombo the way it drives a plain Combo.
	 */
	public CComboViewer(CCombo combo) {
		super(combo);
	}
}
