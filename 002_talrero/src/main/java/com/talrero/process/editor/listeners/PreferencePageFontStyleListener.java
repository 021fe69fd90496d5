/*
 * Buffers font-style edits made on a preference page and writes them to an Eclipse preference
 * store only when store() is called. Each instance serves one model type, which fixes the key
 * prefix: pref_label_ for STEP, pref_trans_label_ for TRANSITION and pref_annotation_label_ for
 * ANNOTATION. handleEvent turns a widget selection into a cache entry, loadDefaults overwrites the
 * cache with the store's defaults, and store() copies whatever is cached to the store.
 * getFontStyleValues reads the store directly and, like loadDefaults, returns values keyed by
 * widget name (fontFamily, fontSize, boldFont, italicFont, fontColor) so callers can fill their
 * widgets.
 */
package com.talrero.process.editor.listeners;

import com.talrero.process.editor.utils.ProcessEditorUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * <p>The listener class to monitor change of preference page font style element.
 * All the changes will be store in cachedResult variable until store() is called.
 */
public class PreferencePageFontStyleListener implements Listener {
    
    /** Type of font style model element for preference page. */
    public enum ModelType {STEP, TRANSITION, ANNOTATION};
    
    /**
     * Read by getFontStyleValues and loadDefaults, and written only by store().
     */
    protected IPreferenceStore prefStore;
    /**
     * Pending edits keyed by full preference key, holding a String for family and colour, an
     * Integer for size and a Boolean for the two flags; store() casts to exactly these types. This
     * class only adds or replaces entries, and getCachedValues returns this same map object, so
     * callers see and can change it directly.
     */
    protected Map<String, Object> cachedResult = new HashMap<String, Object>();
    /**
     * Set by the constructor and used by every method to choose which of the three key sets it
     * reads and writes.
     */
    protected ModelType type;
    
    /**
     * <p>Constructor.
     * 
     * @param prefStore the preference store.
     * @param type      the type of of model element.
     */
    public PreferencePageFontStyleListener(IPreferenceStore prefStore, ModelType type) {
        // Nothing is read from the store here; the cache starts empty, so calling store() before
        // any event or loadDefaults writes nothing.
        this.prefStore = prefStore;
        this.type = type;
    }

    /**
     * <p>Retrieves the cached result.
     * 
     * @return the cached result.
     */
    public Map<String, Object> getCachedValues() { return cachedResult; }
    
    /**
     * Maps a Selection event to a cache entry using the widget's name data, one of fontFamily,
     * fontSize, boldFont, italicFont or fontColor; any other name caches nothing. The widget is
     * cast to Combo for family and size and to Button for the rest, so the name must match the
     * widget kind.
     */
    @Override
    public void handleEvent(Event event) {
        // Any other event type is ignored, so only selections change the cache.
        if (event.type == SWT.Selection) {
            // The three branches use the same widget names and differ only in the key prefix they
            // write under.
            switch(type) {
                case STEP: 
                    // Type check on font family
                    if (event.widget.getData("name").equals("fontFamily")) { //$NON-NLS-1$
                        Combo combo = (Combo) event.widget;
                        // The combo's current text is cached as it is, with no check against the
                        // available fonts.
                        cachedResult.put("pref_label_font_family", combo.getText());                    
                    // Type check on font size
                    } else if (event.widget.getData("name").equals("fontSize")) { //$NON-NLS-1$
                        Combo combo = (Combo) event.widget;
                        // The combo text must parse as a base-10 integer; for "12" the int 12 is
                        // boxed to Integer, the type that store() casts back to before writing.
                        cachedResult.put("pref_label_font_size", new Integer(combo.getText()).intValue());
                    // Type check on bold font
                    } else if (event.widget.getData("name").equals("boldFont")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        // The selection state is boxed to Boolean; toggling twice leaves the
                        // latest state in the cache regardless of what is stored.
                        cachedResult.put("pref_label_bold_font", button.getSelection());
                    // Type check on italic font
                    } else if (event.widget.getData("name").equals("italicFont")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        cachedResult.put("pref_label_italic_font", button.getSelection());
                    // Type check on font color
                    } else if (event.widget.getData("name").equals("fontColor")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        // The colour button carries its change as a PropertyChangeEvent in its
                        // widget data; clearing the data after reading it means each change is
                        // cached once, and a selection with no new change finds null.
                        PropertyChangeEvent evt = (PropertyChangeEvent)button.getData();
                        button.setData(null);

                        // Only an RGB new value is cached; anything else leaves the previous
                        // colour entry untouched.
                        if (evt != null && evt.getNewValue() != null && evt.getNewValue() instanceof RGB) {
                            RGB rgb = (RGB)evt.getNewValue();
                            // Colours are cached as decimal red,green,blue; for example, RGB(255,
                            // 128, 0) becomes "255,128,0", the string form that store() writes and
                            // getFontStyleValues passes to getXmlColor.
                            String colorValue = Integer.toString(rgb.red) + "," + 
                                    Integer.toString(rgb.green) + "," + Integer.toString(rgb.blue); //$NON-NLS-1$ //$NON-NLS-2$
                            cachedResult.put("pref_label_font_color", colorValue);
                        }
                    } 
                    // Without this break a STEP event would fall through and also set the matching
                    // TRANSITION and ANNOTATION keys.
                    break;
                // Same widget handling as STEP, writing under the pref_trans_label_ keys.
                case TRANSITION:
                    // Type check on font family
                    if (event.widget.getData("name").equals("fontFamily")) { //$NON-NLS-1$
                        Combo combo = (Combo) event.widget;
                        cachedResult.put("pref_trans_label_font_family", combo.getText());                    
                    // Type check on font size
                    } else if (event.widget.getData("name").equals("fontSize")) { //$NON-NLS-1$
                        Combo combo = (Combo) event.widget;
                        // Same parsing rule as STEP sizes: "9" is cached as Integer 9.
                        cachedResult.put("pref_trans_label_font_size", new Integer(combo.getText()).intValue());
                    // Type check on bold font
                    } else if (event.widget.getData("name").equals("boldFont")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        cachedResult.put("pref_trans_label_bold_font", button.getSelection());
                    // Type check on italic font
                    } else if (event.widget.getData("name").equals("italicFont")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        cachedResult.put("pref_trans_label_italic_font", button.getSelection());
                    // Type check on font color
                    } else if (event.widget.getData("name").equals("fontColor")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        PropertyChangeEvent evt = (PropertyChangeEvent)button.getData();
                        button.setData(null);

                        if (evt != null && evt.getNewValue() != null && evt.getNewValue() instanceof RGB) {
                            RGB rgb = (RGB)evt.getNewValue();
                            String colorValue = Integer.toString(rgb.red) + "," + 
                                    Integer.toString(rgb.green) + "," + Integer.toString(rgb.blue); //$NON-NLS-1$ //$NON-NLS-2$
                            // Stored under the transition colour key in the same "r,g,b" form.
                            cachedResult.put("pref_trans_label_font_color", colorValue);
                        }
                    } 
                    // This break likewise keeps a TRANSITION event out of the ANNOTATION keys.
                    break;
                // Same handling again under the pref_annotation_label_ keys.
                case ANNOTATION:
                    // Type check on font family
                    if (event.widget.getData("name").equals("fontFamily")) { //$NON-NLS-1$
                        Combo combo = (Combo) event.widget;
                        cachedResult.put("pref_annotation_label_font_family", combo.getText());                    
                    // Type check on font size
                    } else if (event.widget.getData("name").equals("fontSize")) { //$NON-NLS-1$
                        Combo combo = (Combo) event.widget;
                        cachedResult.put("pref_annotation_label_font_size", new Integer(combo.getText()).intValue());
                    // Type check on bold font
                    } else if (event.widget.getData("name").equals("boldFont")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        cachedResult.put("pref_annotation_label_bold_font", button.getSelection());
                    // Type check on italic font
                    } else if (event.widget.getData("name").equals("italicFont")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        cachedResult.put("pref_annotation_label_italic_font", button.getSelection());
                    // Type check on font color
                    } else if (event.widget.getData("name").equals("fontColor")) { //$NON-NLS-1$
                        Button button = (Button) event.widget;
                        PropertyChangeEvent evt = (PropertyChangeEvent)button.getData();
                        // Clearing the data matters here as in the other branches: a repeated
                        // selection with no new colour change caches nothing more.
                        button.setData(null);

                        if (evt != null && evt.getNewValue() != null && evt.getNewValue() instanceof RGB) {
                            RGB rgb = (RGB)evt.getNewValue();
                            String colorValue = Integer.toString(rgb.red) + "," + 
                                    Integer.toString(rgb.green) + "," + Integer.toString(rgb.blue); //$NON-NLS-1$ //$NON-NLS-2$
                            cachedResult.put("pref_annotation_label_font_color", colorValue);
                        }
                    } 
                    break;
            }
        }
    }
    
    /**
     * <p>Retrieves the font style values in preference store based on the
     * model type specified.
     * 
     * @return the map contained font style values.
     */
    public Map<String, Object> getFontStyleValues() {
        // Builds the widget-keyed map from the store's current values rather than the cache, so
        // pending edits and loaded defaults show up only after store() has run. A new map is
        // returned on each call.
        Map<String, Object> result = new HashMap<String, Object>();
        
        switch(this.type) {
            case STEP:
                result.put("fontFamily", prefStore.getString("pref_label_font_family"));
                // Under the JFace IPreferenceStore contract, a key with neither a value nor a
                // default reads back as 0 from getInt and false from getBoolean.
                result.put("fontSize", prefStore.getInt("pref_label_font_size"));
                result.put("boldFont", prefStore.getBoolean("pref_label_bold_font"));
                result.put("italicFont", prefStore.getBoolean("pref_label_italic_font"));
                // The stored colour string, which store() writes in "r,g,b" form, is converted by
                // ProcessEditorUtils.getXmlColor before it is returned under fontColor.
                result.put("fontColor", ProcessEditorUtils.getXmlColor(prefStore.getString("pref_label_font_color")));
                break;
            case TRANSITION:
                result.put("fontFamily", prefStore.getString("pref_trans_label_font_family"));
                result.put("fontSize", prefStore.getInt("pref_trans_label_font_size"));
                result.put("boldFont", prefStore.getBoolean("pref_trans_label_bold_font"));
                result.put("italicFont", prefStore.getBoolean("pref_trans_label_italic_font"));
                result.put("fontColor", ProcessEditorUtils.getXmlColor(prefStore.getString("pref_trans_label_font_color")));
                break;
            case ANNOTATION:
                result.put("fontFamily", prefStore.getString("pref_annotation_label_font_family"));
                result.put("fontSize", prefStore.getInt("pref_annotation_label_font_size"));
                result.put("boldFont", prefStore.getBoolean("pref_annotation_label_bold_font"));
                result.put("italicFont", prefStore.getBoolean("pref_annotation_label_italic_font"));
                result.put("fontColor", ProcessEditorUtils.getXmlColor(prefStore.getString("pref_annotation_label_font_color")));
                break;
        }
        
        return result;
    }

    /**
     * <p>Stores the cached result to the preference store.
     */
    public void store() {
        // Writes only those keys of this instance's type that are present in the cache, so
        // settings the user never touched keep their stored values. The cache is left intact
        // afterwards.
        Map<String, Object> cachedValue = getCachedValues();

        switch(this.type) {
            case STEP:
                // For example, if only the bold button was toggled, only pref_label_bold_font
                // passes its null check and is written.
                if (cachedValue.get("pref_label_font_family") != null) {
                    prefStore.setValue("pref_label_font_family", 
                                              (String) cachedValue.get("pref_label_font_family"));
                }
                if (cachedValue.get("pref_label_font_size") != null) {
                    // Unboxing to int selects the setValue(String, int) overload, so the size is
                    // stored as an integer.
                    prefStore.setValue("pref_label_font_size", 
                                              ((Integer)cachedValue.get("pref_label_font_size")).intValue());
                }
                if (cachedValue.get("pref_label_bold_font") != null) {
                    // Unboxing to boolean selects the boolean overload of setValue.
                    prefStore.setValue("pref_label_bold_font", 
                                              ((Boolean) cachedValue.get("pref_label_bold_font")).booleanValue());
                }
                if (cachedValue.get("pref_label_italic_font") != null) {
                    prefStore.setValue("pref_label_italic_font", 
                                              ((Boolean) cachedValue.get("pref_label_italic_font")).booleanValue());
                }
                if (cachedValue.get("pref_label_font_color") != null) {
                    // The colour is written as the "r,g,b" string built by handleEvent or as the
                    // default string cached by loadDefaults.
                    prefStore.setValue("pref_label_font_color", 
                                              (String) cachedValue.get("pref_label_font_color"));
                }
                // Each break keeps a type's writes to its own keys; without them, STEP would also
                // write any transition and annotation keys found in the cache.
                break;
            // TRANSITION and ANNOTATION repeat the same five guarded writes under their own keys.
            case TRANSITION:
                if (cachedValue.get("pref_trans_label_font_family") != null) {
                    prefStore.setValue("pref_trans_label_font_family", 
                                              (String) cachedValue.get("pref_trans_label_font_family"));
                }
                if (cachedValue.get("pref_trans_label_font_size") != null) {
                    // The cached size must be an Integer; handleEvent and loadDefaults both box
                    // sizes to that type.
                    prefStore.setValue("pref_trans_label_font_size", 
                                              ((Integer) cachedValue.get("pref_trans_label_font_size")).intValue());
                }
                if (cachedValue.get("pref_trans_label_bold_font") != null) {
                    prefStore.setValue("pref_trans_label_bold_font", 
                                              ((Boolean) cachedValue.get("pref_trans_label_bold_font")).booleanValue());
                }
                if (cachedValue.get("pref_trans_label_italic_font") != null) {
                    prefStore.setValue("pref_trans_label_italic_font", 
                                              ((Boolean) cachedValue.get("pref_trans_label_italic_font")).booleanValue());
                }
                if (cachedValue.get("pref_trans_label_font_color") != null) {
                    prefStore.setValue("pref_trans_label_font_color", 
                                              (String) cachedValue.get("pref_trans_label_font_color"));
                }
                break;
            case ANNOTATION:
                if (cachedValue.get("pref_annotation_label_font_family") != null) {
                    prefStore.setValue("pref_annotation_label_font_family", 
                                              (String) cachedValue.get("pref_annotation_label_font_family"));
                }
                if (cachedValue.get("pref_annotation_label_font_size") != null) {
                    prefStore.setValue("pref_annotation_label_font_size", 
                                              ((Integer) cachedValue.get("pref_annotation_label_font_size")).intValue());
                }
                if (cachedValue.get("pref_annotation_label_bold_font") != null) {
                    prefStore.setValue("pref_annotation_label_bold_font", 
                                              ((Boolean) cachedValue.get("pref_annotation_label_bold_font")).booleanValue());
                }
                if (cachedValue.get("pref_annotation_label_italic_font") != null) {
                    prefStore.setValue("pref_annotation_label_italic_font", 
                                              ((Boolean) cachedValue.get("pref_annotation_label_italic_font")).booleanValue());
                }
                if (cachedValue.get("pref_annotation_label_font_color") != null) {
                    // As with the other types, an absent colour entry leaves the stored colour
                    // unchanged.
                    prefStore.setValue("pref_annotation_label_font_color", 
                                              (String) cachedValue.get("pref_annotation_label_font_color"));
                }
                break;
        }        
    }
    
    /**
     * <p>Resets the cached font style values to their defaults; they reach the
     * preference store when store() is called.
     * 
     * @return the map contained font style values.
     */
    public Map<String, Object> loadDefaults() {
        // Writes the defaults into the cache instead of the store. They replace pending cached
        // changes, so a later store() writes these defaults and cancelling leaves the store as is.
        switch(this.type) {
            // Each value comes from the store's default layer, so the current stored values are
            // neither read nor changed here.
            case STEP:
                cachedResult.put("pref_label_font_family", 
                                          prefStore.getDefaultString("pref_label_font_family"));
                // The int from getDefaultInt is boxed to Integer, matching the cast that store()
                // applies to sizes.
                cachedResult.put("pref_label_font_size", 
                                          prefStore.getDefaultInt("pref_label_font_size"));
                cachedResult.put("pref_label_bold_font", 
                                          prefStore.getDefaultBoolean("pref_label_bold_font"));
                cachedResult.put("pref_label_italic_font", 
                                          prefStore.getDefaultBoolean("pref_label_italic_font"));
                // The default colour string is cached as it is; no "r,g,b" string is built here as
                // in handleEvent.
                cachedResult.put("pref_label_font_color", 
                                          prefStore.getDefaultString("pref_label_font_color"));
                break;
            // The same five defaults, for the transition keys.
            case TRANSITION:
                cachedResult.put("pref_trans_label_font_family", 
                                          prefStore.getDefaultString("pref_trans_label_font_family"));
                cachedResult.put("pref_trans_label_font_size", 
                                          prefStore.getDefaultInt("pref_trans_label_font_size"));
                cachedResult.put("pref_trans_label_bold_font", 
                                          prefStore.getDefaultBoolean("pref_trans_label_bold_font"));
                cachedResult.put("pref_trans_label_italic_font", 
                                          prefStore.getDefaultBoolean("pref_trans_label_italic_font"));
                cachedResult.put("pref_trans_label_font_color", 
                                          prefStore.getDefaultString("pref_trans_label_font_color"));
                break;
            case ANNOTATION:
                cachedResult.put("pref_annotation_label_font_family", 
                        prefStore.getDefaultString("pref_annotation_label_font_family"));
                cachedResult.put("pref_annotation_label_font_size", 
                                          prefStore.getDefaultInt("pref_annotation_label_font_size"));
                cachedResult.put("pref_annotation_label_bold_font", 
                                          prefStore.getDefaultBoolean("pref_annotation_label_bold_font"));
                cachedResult.put("pref_annotation_label_italic_font", 
                                          prefStore.getDefaultBoolean("pref_annotation_label_italic_font"));
                cachedResult.put("pref_annotation_label_font_color", 
                                          prefStore.getDefaultString("pref_annotation_label_font_color"));
                break;
        }
        
        // The default values are returned under the widget names so the caller can refresh its
        // widgets with them.
        String prefix = this.type == ModelType.STEP ? "pref_label_"
                : this.type == ModelType.TRANSITION ? "pref_trans_label_" : "pref_annotation_label_";
        // Rebuilt from the cache just filled; for TRANSITION, "pref_trans_label_" + "font_size"
        // gives the key "pref_trans_label_font_size".
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("fontFamily", cachedResult.get(prefix + "font_family"));
        result.put("fontSize", cachedResult.get(prefix + "font_size"));
        result.put("boldFont", cachedResult.get(prefix + "bold_font"));
        result.put("italicFont", cachedResult.get(prefix + "italic_font"));
        // The colour entry was cached from getDefaultString above, so the String cast holds; it
        // goes through getXmlColor just as getFontStyleValues converts stored colours.
        result.put("fontColor", ProcessEditorUtils.getXmlColor((String) cachedResult.get(prefix + "font_color")));
        // Unlike getFontStyleValues, this result reflects the cache, so it shows the defaults that
        // store() will write.
        return result;
    }
}
