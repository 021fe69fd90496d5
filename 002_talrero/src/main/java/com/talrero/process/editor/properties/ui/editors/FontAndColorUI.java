/*
 * Builds one row of five controls for editing a font (a family combo, a size combo, bold and
 * italic toggles and a colour button) and fills them from a map of values. The constructor creates
 * every control, so setListener and updateUI can be called right after construction. Each control
 * carries a "name" data entry equal to the key updateUI reads for it (fontFamily, fontSize,
 * boldFont, italicFont, fontColor), so one shared selection listener can tell which property
 * changed. Family and size fall back to the preference store's default values when the given value
 * is missing or unknown.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.FontHelper;

import java.util.Map;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Composite holding the controls to edit a font: family, size, bold, italic
 * and colour.
 */
public class FontAndColorUI extends Composite {

    /** The combo to contain the font family infomation */
    private Combo fontFamilyCombo;

    /** The combo to contain the font size infomation */
    private Combo fontSizeCombo;

    /** The button to set font in bold type */
    private Button fontBoldButton;

    /** The button to set font in italic type */
    private Button fontItalicButton;

    /** The button to set font with colour */
    private Button fontColorButton;

    /** The jface widget for the button that displays the font colour */
    private ColorSelector colorSelector;

    /** The listener notified when any of the controls is selected */
    private Listener listener;

    /**
     * Creates the font and colour controls.
     * 
     * @param parent
     */
    public FontAndColorUI(Composite parent) {
        super(parent, SWT.NONE);

        // This layout is replaced by the five-column one in createFontsGroup; only the background
        // settings below last.
        setLayout(new GridLayout());
        setBackground(parent.getBackground());
        // Children inherit this composite's background unless they set their own, as both combos
        // do with white.
        setBackgroundMode(SWT.INHERIT_DEFAULT);

        createFontsGroup();

    }

    /**
     * Swaps the one listener shared by all five controls, detaching the previous one first, so
     * repeated calls never leave duplicate registrations.
     */
    public void setListener(Listener newListener) {
        if(listener != null){
            fontFamilyCombo.removeListener(SWT.Selection, listener);
            fontSizeCombo.removeListener(SWT.Selection, listener);
            fontBoldButton.removeListener(SWT.Selection, listener);
            fontItalicButton.removeListener(SWT.Selection, listener);
            fontColorButton.removeListener(SWT.Selection, listener);
        }
        
        listener = newListener;
        
        fontFamilyCombo.addListener(SWT.Selection, listener);
        fontSizeCombo.addListener(SWT.Selection, listener);
        fontBoldButton.addListener(SWT.Selection, listener);
        fontItalicButton.addListener(SWT.Selection, listener);
        fontColorButton.addListener(SWT.Selection, listener);
    }

    /**
     * Creates the font controls in a single row on this composite.
     * 
     * @return this composite
     */
    protected Composite createFontsGroup() {
        Composite familySize = this;

        // Five columns hold the five controls below in exactly one row. With no spacing or
        // margins, horizontalIndent of 5 makes the gaps before size, bold and colour, while italic
        // sits flush against bold.
        GridLayout layout = new GridLayout(5, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        familySize.setLayout(layout);

        // font family combo
        fontFamilyCombo = new Combo(familySize, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        // The "name" key is the same string updateUI uses as this control's map key.
        fontFamilyCombo.setData("name", "fontFamily");
        fontFamilyCombo.setToolTipText(Messages.getString("FontAndColorPropertySection.FontName"));
        // White background
        fontFamilyCombo.setBackground(ProcessEditorPlugin.getDefault().getColorRegistry().get(
                "COLOR_WHITE"));
        // updateUI selects by the index FontHelper.getFontNameIndex returns, which only matches if
        // these items keep the same order.
        fontFamilyCombo.setItems(FontHelper.getFontNames());

        // font size combo
        fontSizeCombo = new Combo(familySize, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        // Spacer to look tidier
        GridData gData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gData.horizontalIndent = 5;
        fontSizeCombo.setLayoutData(gData);

        fontSizeCombo.setData("name", "fontSize");
        fontSizeCombo.setToolTipText(Messages.getString("FontAndColorPropertySection.FontSize"));
        fontSizeCombo.setBackground(ProcessEditorPlugin.getDefault().getColorRegistry().get(
                "COLOR_WHITE"));
        // Same rule as the family combo: getFontSizeIndex must index into this item list.
        fontSizeCombo.setItems(FontHelper.getFontSizes());

        // fontBoldButton
        fontBoldButton = new Button(familySize, SWT.TOGGLE);
        // Spacer
        gData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gData.horizontalIndent = 5;
        fontBoldButton.setLayoutData(gData);

        fontBoldButton.setData("name", "boldFont");
        // Icon only, no text
        fontBoldButton.setImage(ProcessEditorPlugin.getDefault().getImage("bold.gif"));
        fontBoldButton.setToolTipText(Messages.getString("FontAndColorPropertySection.BoldFont"));

        // fontItalicButton
        fontItalicButton = new Button(familySize, SWT.TOGGLE);
        fontItalicButton.setData("name", "italicFont");
        fontItalicButton.setImage(ProcessEditorPlugin.getDefault().getImage("italic.gif"));
        fontItalicButton.setToolTipText(Messages.getString("FontAndColorPropertySection.ItalicFont"));

        // fontColorButton
        // The behaviour of the ColorSelector requires change to the default
        // message when colour is picked
        colorSelector = new ColorSelector(familySize);
        // Each colour pick stores the PropertyChangeEvent as the button's untyped data, apart from
        // its keyed "name" data, so a selection listener can read the latest pick with getData().
        colorSelector.addListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // The selector is built before fontColorButton is assigned below, hence the null
                // guard.
                if (fontColorButton != null)
                    fontColorButton.setData(event);
            }
        });
        fontColorButton = colorSelector.getButton();

        // Spacer
        gData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gData.horizontalIndent = 5;
        fontColorButton.setLayoutData(gData);

        fontColorButton.setData("name", "fontColor");
        // The in-place tooltip
        fontColorButton.setToolTipText(Messages.getString("FontAndColorPropertySection.FontColor"));

        return this;
    }

    /**
     * Family and size always receive a selection. Bold, italic and colour keep their current state
     * when their key is absent or holds another type.
     */
    public void updateUI(Map<String, Object> initValues) {

        int index;

        // Fallbacks read only the store's default values, not values the user has set.
        IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();

        if (initValues.get("fontFamily") != null && initValues.get("fontFamily") instanceof String) {
            index = FontHelper.getFontNameIndex((String) initValues.get("fontFamily"));
            if (index == -1) {
                String family = store.getDefaultString("pref_label_font_family");
                index = FontHelper.getFontNameIndex(family);
            }
            // If the default is unknown too, index stays -1, which Combo.select ignores, leaving
            // the previous selection in place.
            fontFamilyCombo.select(index);
        } else {
            String family = store.getDefaultString("pref_label_font_family");
            index = FontHelper.getFontNameIndex(family);
            fontFamilyCombo.select(index);
        }

        if (initValues.get("fontSize") != null && initValues.get("fontSize") instanceof Integer) {
            // The size combo holds strings, so an Integer 12 becomes "12" before lookup.
            index = FontHelper.getFontSizeIndex(Integer.toString(((Integer)initValues.get("fontSize")).intValue()));
            if (index == -1) {
                String size = store.getDefaultString("pref_label_font_size");
                index = FontHelper.getFontSizeIndex(size);
            }
            fontSizeCombo.select(index);
        } else {
            String size = store.getDefaultString("pref_label_font_size");
            index = FontHelper.getFontSizeIndex(size);
            fontSizeCombo.select(index);
        }

        if (initValues.get("boldFont") != null && initValues.get("boldFont") instanceof Boolean) {
            fontBoldButton.setSelection(((Boolean) initValues.get("boldFont")).booleanValue());
        }

        if (initValues.get("italicFont") != null && initValues.get("italicFont") instanceof Boolean) {
            fontItalicButton.setSelection(((Boolean) initValues.get("italicFont")).booleanValue());
        }

        if (initValues.get("fontColor") != null && initValues.get("fontColor") instanceof IXmlColor) {
            IXmlColor color = (IXmlColor) initValues.get("fontColor");
            colorSelector.setColorValue(new RGB(color.getR(), color.getG(), color.getB()));
        }
    }
}
