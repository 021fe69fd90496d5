/*
 * Lets the user edit the font family, size, style and colour of an annotation or an annotation
 * node through a FontAndColorUI panel. setInput takes the font style model from whichever part
 * type is selected and fills its unset fields from the plugin preference store. It then binds a
 * FontStyleListener to that model and pushes the model's current values into the panel as a map.
 * Because setInput works on the panel, createControls must have run before any input arrives.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.listeners.FontStyleListener;
import com.talrero.process.editor.properties.ui.editors.FontAndColorUI;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IFontStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class AnnotationAppearancePropertySection extends AbstractPropertySection implements IPropertiesConstants {
	/**
	 * Only one of these two is assigned per selection, depending on which part type was selected.
	 */
	private IAnnotation annotation;
	private IAnnotationNode annotationNode;
	/**
	 * The style shared by the panel's listener and by the value map; it is replaced on each
	 * selection.
	 */
	private IFontStyle fontStyleModel;
	private FontAndColorUI fontAndColor;

	public AnnotationAppearancePropertySection() {
		super();
	}

	/**
	 * Creates the font and color controls for the annotation
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// INHERIT_DEFAULT makes the children draw on the composite's background instead of their
		// own.
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);

		fontAndColor = new FontAndColorUI(composite);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		formData.top = new FormAttachment(0, 4);
		fontAndColor.setLayoutData(formData);
		fontAndColor.setBackgroundMode(SWT.INHERIT_DEFAULT);

		CLabel pullVarlabel = getWidgetFactory().createCLabel(composite, Messages.getString("FontAndColorPropertySection.FontAndColorLabel"));
		pullVarlabel.setToolTipText(Messages.getString("FontAndColorPropertySection.FontAndColor.tooltip"));
		pullVarlabel.setAlignment(SWT.RIGHT);
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		// The label ends 2 pixels before the panel starts, leaving a small gap between them.
		formData.right = new FormAttachment(0, FIXED_LABEL_WIDTH - 2);
		formData.top = new FormAttachment(fontAndColor, 0, SWT.CENTER);
		pullVarlabel.setLayoutData(formData);

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			
			if(input instanceof AnnotationNodePart){
				annotationNode = ((AnnotationNodePart)input).getModel();
				fontStyleModel = annotationNode.getFontStyle();
			}
			else if(input instanceof AnnotationPart){
				annotation = ((AnnotationPart)input).getModel();
				fontStyleModel = annotation.getFontStyle();
			}
			
			// Defaults are written into the model before the listener is attached and the panel is
			// filled, so the panel shows the completed values.
			initFontStyle(fontStyleModel);
			fontAndColor.setListener(new FontStyleListener(fontStyleModel));
			fontAndColor.updateUI(this.getFontStyleValues(fontStyleModel));
		
		}
	}

	private void initFontStyle(IFontStyle fontStyle) {
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();

		// Family, bold and italic are reset together only when the family is null or empty, so a
		// style that already has a family keeps its own bold and italic flags.
		if ((fontStyle.getFontFamily() == null) || fontStyle.getFontFamily().equals("")) {
			fontStyle.setFontFamily(store.getString("pref_annotation_label_font_family"));
			fontStyle.setIsBoldFont(store.getBoolean("pref_annotation_label_bold_font"));
			fontStyle.setIsItalicFont(store.getBoolean("pref_annotation_label_italic_font"));
		}

		// A size below 8 counts as unset: a style of size 0 takes the preference size, while a
		// size of 8 or more is kept.
		if (fontStyle.getFontSize() < 8) {
			fontStyle.setFontSize(store.getInt("pref_annotation_label_font_size"));
		}

		if (fontStyle.getFontColor() == null) {
			// The preference holds a comma-separated red, green, blue triple; with fewer than
			// three tokens nextToken throws NoSuchElementException.
			String rgb = store.getString("pref_annotation_label_font_color");
			StringTokenizer tokens = new StringTokenizer(rgb, ",");

			String r = tokens.nextToken();
			String g = tokens.nextToken();
			String b = tokens.nextToken();

			int rVal = 0;
			int gVal = 0;
			int bVal = 0;

			// Parsing stops at the first bad token and the earlier values stay: for "120,x,40" red
			// becomes 120 while green and blue stay 0.
			try {
				rVal = Integer.parseInt(r);
				gVal = Integer.parseInt(g);
				bVal = Integer.parseInt(b);
			} 
			catch (NumberFormatException nfe) {
				// Ignore any exception in the format
			}

			fontStyle.setFontColor(rVal, gVal, bVal);
		}
	}

	private Map<String, Object> getFontStyleValues(IFontStyle fontStyle) {
		// Builds the name-to-value map handed to updateUI; the int size and the boolean flags are
		// autoboxed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fontFamily", fontStyle.getFontFamily());
		map.put("fontSize", fontStyle.getFontSize());
		map.put("boldFont", fontStyle.isBoldFont());
		map.put("italicFont", fontStyle.isItalicFont());
		map.put("fontColor", fontStyle.getFontColor());
		return map;
	}
}
