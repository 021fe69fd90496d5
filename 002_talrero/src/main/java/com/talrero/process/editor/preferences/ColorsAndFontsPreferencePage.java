/*
 * Preference page that edits the editor's default fill and label colors and the default label font
 * settings for steps, transitions and annotations, all kept in the plugin's preference store. The
 * workbench calls init first, which registers the defaults through initDefaults. createContents
 * then builds five ColorFieldEditors that load their stored values and three FontAndColorUI
 * panels, each backed by a PreferencePageFontStyleListener for one ModelType. Apply and OK write
 * the editors and listeners back to the store, while Restore Defaults reloads default values into
 * the editors and panels.
 */
package com.talrero.process.editor.preferences;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.listeners.PreferencePageFontStyleListener;
import com.talrero.process.editor.listeners.PreferencePageFontStyleListener.ModelType;
import com.talrero.process.editor.properties.ui.editors.FontAndColorUI;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the default colors and the default font style and color of step, transition and annotation
 * labels.
 */
public class ColorsAndFontsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * The Composite of this PreferencePage
     */
    private Composite parentComposite;

    /**
     * The color editor for the Pool default color.
     */
    private ColorFieldEditor poolColorEditor;

    /**
     * The color editor for the default color of the containers.
     */
    private ColorFieldEditor containerColorEditor;

    /**
     * The color editor for the default color of the annotation.
     */
    private ColorFieldEditor annotationColorEditor;

    /**
     * The color editor for the default color of the pool label.
     */
    private ColorFieldEditor poolLabelColorEditor;

    /**
     * The color editor for the default color of the swimlane label.
     */
    private ColorFieldEditor swimlaneLabelColorEditor;

    /**
     * The FontAndColorUI for the Font and Color Editing.
     */
    private FontAndColorUI fontColorUI;

    /**
     * The PreferencePageFontStyleListener for the Step Label.
     */
    private PreferencePageFontStyleListener fontStyleListener;

    /**
     * Font panel and listener for transition labels, paired the same way as fontColorUI and
     * fontStyleListener.
     */
    private FontAndColorUI transFontColorUI;
    private PreferencePageFontStyleListener transFontStyleListener;

    /**
     * The same pairing for annotation labels.
     */
    private FontAndColorUI annotationFontColorUI;
    private PreferencePageFontStyleListener annotationFontStyleListener;

    /**
     * Every read and write on this page, including those of the editors and listeners, goes
     * through the plugin's preference store rather than a store of the page's own.
     */
    @Override
    public IPreferenceStore getPreferenceStore() {
        return ProcessEditorPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Only defaults are set, so values the user has already saved are kept; the color defaults are
     * taken as RGB values from entries in the plugin's color registry.
     */
    protected void initDefaults() {
        PreferenceConverter.setDefault(getPreferenceStore(), "pref_pool_color", ProcessEditorPlugin.getDefault()
                .getColorRegistry().getRGB("COLOR_POOL_INTERIOR"));
        PreferenceConverter.setDefault(getPreferenceStore(), "pref_container_color", ProcessEditorPlugin
                .getDefault().getColorRegistry().getRGB("COLOR_CONTAINER_INTERIOR"));
        PreferenceConverter.setDefault(getPreferenceStore(), "pref_annotation_color", ProcessEditorPlugin
                .getDefault().getColorRegistry().getRGB("COLOR_LIGHT_YELLOW"));
        PreferenceConverter.setDefault(getPreferenceStore(), "pref_pool_label_color", ProcessEditorPlugin
                .getDefault().getColorRegistry().getRGB("COLOR_POOL_TITLE_BAR_EXTERNAL"));
        PreferenceConverter.setDefault(getPreferenceStore(), "pref_swimlane_label_color", ProcessEditorPlugin
                .getDefault().getColorRegistry().getRGB("COLOR_POOL_TITLE_BAR"));
        // The three font default methods differ only in the prefix of the keys they write.
        setDefaultLabelFont();
        setDefaultTransitionLabelFont();
        setDefaultAnnotationLabelFont();

    }

    /**
     * The family and size defaults are fixed at Arial and 8, while the bold and italic flags
     * follow the first FontData of JFace's default font. For example, a style of SWT.BOLD |
     * SWT.ITALIC makes both flags true and SWT.NORMAL makes both false. The default color is
     * stored as the comma-separated RGB string for black.
     */
    protected void setDefaultLabelFont() {

        // store default label font properties, the style is taken from the base font
        FontData[] fontDataForArray = JFaceResources.getDefaultFont().getFontData();
        fontDataForArray[0].getName();
        getPreferenceStore().setDefault("pref_label_font_family", "Arial");
        fontDataForArray[0].getHeight();
        getPreferenceStore().setDefault("pref_label_font_size", 8);
        int style = fontDataForArray[0].getStyle();
        getPreferenceStore().setDefault("pref_label_bold_font", (style & SWT.BOLD) != 0);
        getPreferenceStore().setDefault("pref_label_italic_font", (style & SWT.ITALIC) != 0);
        String fontColorString = "0,0,0";
        getPreferenceStore().setDefault("pref_label_font_color", fontColorString);

    }

    /**
     * Same scheme as setDefaultLabelFont, written under the pref_trans_label_ keys.
     */
    protected void setDefaultTransitionLabelFont() {
        FontData[] fontDataForArray = JFaceResources.getDefaultFont().getFontData();
        fontDataForArray[0].getName();
        getPreferenceStore().setDefault("pref_trans_label_font_family", "Arial");
        fontDataForArray[0].getHeight();
        getPreferenceStore().setDefault("pref_trans_label_font_size", 8);
        int style = fontDataForArray[0].getStyle();
        getPreferenceStore().setDefault("pref_trans_label_bold_font", (style & SWT.BOLD) != 0);
        getPreferenceStore().setDefault("pref_trans_label_italic_font", (style & SWT.ITALIC) != 0);
        String fontColorString = "0,0,0";
        getPreferenceStore().setDefault("pref_trans_label_font_color", fontColorString);
    }

    /**
     * Same scheme again, written under the pref_annotation_label_ keys.
     */
    protected void setDefaultAnnotationLabelFont() {
        FontData[] fontDataForArray = JFaceResources.getDefaultFont().getFontData();
        fontDataForArray[0].getName();
        getPreferenceStore().setDefault("pref_annotation_label_font_family", "Arial");
        fontDataForArray[0].getHeight();
        getPreferenceStore().setDefault("pref_annotation_label_font_size", 8);
        int style = fontDataForArray[0].getStyle();
        getPreferenceStore().setDefault("pref_annotation_label_bold_font", (style & SWT.BOLD) != 0);
        getPreferenceStore().setDefault("pref_annotation_label_italic_font", (style & SWT.ITALIC) != 0);
        String fontColorString = "0,0,0";
        getPreferenceStore().setDefault("pref_annotation_label_font_color", fontColorString);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        // The page places its groups straight into the parent the dialog supplies and returns that
        // same composite as its control.
        parentComposite = parent;


        Group colorGroup = new Group(parentComposite, SWT.NULL);
        colorGroup.setLayout(new GridLayout());
        GridData gridColorData = new GridData(SWT.FILL, SWT.TOP, true, false);
        colorGroup.setLayoutData(gridColorData);
        colorGroup.setText(Messages.getString("ProcessEditorPreferencePage.defaltColorsTitle"));
        Composite composite = new Composite(colorGroup, SWT.NULL);
        // The group's one-column layout and top-aligned layout data set just above are replaced
        // here by a two-column layout and data that fill in both directions; the editors
        // themselves go into the inner composite.
        GridLayout layout = new GridLayout(2, false);

        colorGroup.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        colorGroup.setLayoutData(gridData);

        // Adding the Pool default color editor
        poolColorEditor = new ColorFieldEditor("PoolColorEditor", Messages.getString("ProcessEditorPreferencePage.defaultSwimlaneColor"), composite);
        // Each editor follows the same order: fill two grid columns, set the preference key,
        // attach the store, then load. The key passed to the constructor is replaced by
        // setPreferenceName, and load reads nothing while no store is attached, so the store must
        // be set before load.
        poolColorEditor.fillIntoGrid(composite, 2);
        poolColorEditor.setPreferenceName("pref_pool_color");
        poolColorEditor.setPreferenceStore(getPreferenceStore());
        poolColorEditor.load();

        // swimlane label color editor
        swimlaneLabelColorEditor = new ColorFieldEditor("SwimlaneColorEditor", Messages.getString("ProcessEditorPreferencePage.swimlaneLabelColor"), composite);
        swimlaneLabelColorEditor.fillIntoGrid(composite, 2);
        swimlaneLabelColorEditor.setPreferenceName("pref_swimlane_label_color");
        swimlaneLabelColorEditor.setPreferenceStore(getPreferenceStore());
        swimlaneLabelColorEditor.load();

        // pool label color editor
        poolLabelColorEditor = new ColorFieldEditor("PoolLabelColorEditor", Messages.getString("ProcessEditorPreferencePage.poolLabelColor"), composite);
        poolLabelColorEditor.fillIntoGrid(composite, 2);
        poolLabelColorEditor.setPreferenceName("pref_pool_label_color");
        poolLabelColorEditor.setPreferenceStore(getPreferenceStore());
        poolLabelColorEditor.load();

        // container color editor
        containerColorEditor = new ColorFieldEditor("ContainerColorEditor",
                Messages.getString("ProcessEditorPreferencePage.defaultContainerColor"), composite); //$NON-NLS-1$
        containerColorEditor.fillIntoGrid(composite, 2);
        containerColorEditor.setPreferenceName("pref_container_color");
        containerColorEditor.setPreferenceStore(getPreferenceStore());
        containerColorEditor.load();

        // annotation color editor
        annotationColorEditor = new ColorFieldEditor("AnnotationColorEditor",
                Messages.getString("ProcessEditorPreferencePage.defaultNoteColor"), composite); //$NON-NLS-1$
        annotationColorEditor.fillIntoGrid(composite, 2);
        annotationColorEditor.setPreferenceName("pref_annotation_color");
        annotationColorEditor.setPreferenceStore(getPreferenceStore());
        annotationColorEditor.load();

        // building the Font and color UI group
        Group stepFontGroup = new Group(parentComposite, SWT.NULL);
        // Each font group is built the same way: a group, a FontAndColorUI inside it, and a
        // listener for one ModelType whose current values fill the panel.
        stepFontGroup.setText(Messages.getString("ColorsAndFontsPreferencePage.stepLabelFontStyle"));
        stepFontGroup.setLayout(new GridLayout());
        GridData gridForGroup1 = new GridData(SWT.FILL, SWT.TOP, true, false);
        stepFontGroup.setLayoutData(gridForGroup1);

        this.fontColorUI = new FontAndColorUI(stepFontGroup);
        GridData gridFont1 = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.fontColorUI.setLayoutData(gridFont1);

        // The listener is built from the store for ModelType.STEP and attached to the panel. The
        // panel is then filled from getFontStyleValues, and the page writes the listener back
        // through store() on Apply and OK.
        this.fontStyleListener = new PreferencePageFontStyleListener(getPreferenceStore(), ModelType.STEP);
        this.fontColorUI.setListener(this.fontStyleListener);
        this.fontColorUI.updateUI(this.fontStyleListener.getFontStyleValues());

        // building the Font and color UI group for transition labels
        Group transitionFontGroup = new Group(parentComposite, SWT.NULL);
        transitionFontGroup.setText(Messages.getString("ColorsAndFontsPreferencePage.transLabelFontStyle"));
        transitionFontGroup.setLayout(new GridLayout());
        GridData gridForGroup2 = new GridData(SWT.FILL, SWT.TOP, true, false);
        transitionFontGroup.setLayoutData(gridForGroup2);

        this.transFontColorUI = new FontAndColorUI(transitionFontGroup);
        GridData gridFont2 = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.transFontColorUI.setLayoutData(gridFont2);

        // Same wiring, with ModelType.TRANSITION.
        this.transFontStyleListener = new PreferencePageFontStyleListener(getPreferenceStore(), ModelType.TRANSITION);
        this.transFontColorUI.setListener(this.transFontStyleListener);
        this.transFontColorUI.updateUI(this.transFontStyleListener.getFontStyleValues());

        // building the Font and color UI group for Annotation labels
        Group annotationFontGroup = new Group(parentComposite, SWT.NULL);
        annotationFontGroup.setText(Messages.getString("ColorsAndFontsPreferencePage.annotationLabelFontStyle"));
        annotationFontGroup.setLayout(new GridLayout());
        // Unlike the two font groups above, this last group also takes extra vertical space.
        GridData gridForGroup3 = new GridData(SWT.FILL, SWT.TOP, true, true);
        annotationFontGroup.setLayoutData(gridForGroup3);

        this.annotationFontColorUI = new FontAndColorUI(annotationFontGroup);
        GridData gridFont3 = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.annotationFontColorUI.setLayoutData(gridFont3);

        // Same wiring, with ModelType.ANNOTATION.
        this.annotationFontStyleListener = new PreferencePageFontStyleListener(getPreferenceStore(), ModelType.ANNOTATION);
        this.annotationFontColorUI.setListener(this.annotationFontStyleListener);
        this.annotationFontColorUI.updateUI(this.annotationFontStyleListener.getFontStyleValues());

        return parentComposite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    @Override
    protected void performApply() {
        // The five color editors write their values before the three listeners store theirs. The
        // parent class's performApply calls performOk, so on Apply the override below writes the
        // same values a second time.
        poolColorEditor.store();
        containerColorEditor.store();
        annotationColorEditor.store();
        poolLabelColorEditor.store();
        swimlaneLabelColorEditor.store();

        // Font settings are not field editors, so each listener must be stored on its own.
        this.fontStyleListener.store();
        this.transFontStyleListener.store();
        this.annotationFontStyleListener.store();

        super.performApply();
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // For the color editors, loadDefault only shows the default in the widget, and the store
        // takes that value when store() runs on Apply or OK. Each listener's loadDefaults result
        // refills its own panel.
        poolColorEditor.loadDefault();
        containerColorEditor.loadDefault();
        annotationColorEditor.loadDefault();
        poolLabelColorEditor.loadDefault();
        swimlaneLabelColorEditor.loadDefault();

        this.fontColorUI.updateUI(this.fontStyleListener.loadDefaults());
        this.transFontColorUI.updateUI(this.transFontStyleListener.loadDefaults());
        this.annotationFontColorUI.updateUI(this.annotationFontStyleListener.loadDefaults());

        super.performDefaults();
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // Same writes as performApply; the parent's result decides whether the dialog may close.
        poolColorEditor.store();
        containerColorEditor.store();
        annotationColorEditor.store();
        poolLabelColorEditor.store();
        swimlaneLabelColorEditor.store();

        this.fontStyleListener.store();
        this.transFontStyleListener.store();
        this.annotationFontStyleListener.store();

        return super.performOk();
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // The workbench calls this before the page's controls are created, so the defaults exist
        // when the editors first load and when the listeners read the store.
        initDefaults();
    }

}
