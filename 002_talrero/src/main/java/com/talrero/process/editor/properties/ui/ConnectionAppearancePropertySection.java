/*
 * Shows and edits the look of a process connection in a tabbed Properties view: the label font and
 * colour, the line colour, and a button that reroutes the line. createControls builds the widgets
 * once. setInput then binds them to the selected connection or connection label, resolving the
 * line, its label layout and its font style from whichever of the two was picked. Missing font
 * settings are filled from the plugin preferences before the font controls are shown. A line
 * colour change passes from the colour selector into the button's data and is applied to the line
 * model in the button's selection handler.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.actions.EfficientConnectionPathAction;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.listeners.FontStyleListener;
import com.talrero.process.editor.properties.ui.editors.FontAndColorUI;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.ILabelLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

	/** This class populates the properties for ConnectionAppearancePropertySection
     * in the Properties View
     * 
     */
public class ConnectionAppearancePropertySection
    extends AbstractPropertySection implements IPropertiesConstants {

    /**
     * Edit part of the current selection; the reroute handler uses its viewer's edit part registry
     * to find the transition part.
     */
    private EditPart editPart;
    
    /**
     * Connection line being edited, set by setInput; the colour and reroute handlers read it, so
     * setInput must have run before they fire.
     */
    private IConnectionLine lineModel;
    
    private ILabelLayout lineLayoutModel;
    
    /**
     * Font style of the line's label; setInput fills its unset values with preference defaults
     * before the font controls show it.
     */
    private IFontStyle fontStyleModel;

    private FontAndColorUI fontAndColor;
    
    /**
     * Button created by the colour selector; its data slot carries the pending colour event from
     * the selector's listener to the selection handler below.
     */
    private Button lineColorButton;
    
    private ColorSelector colorSelector;

    /**
     * Creates the  Composite for Appearance properties
     * 
     * @param parent Composite
     * @param tabbedPropertySheetPage Tabbed PropertySheetPage
     * 
     */
    public void createControls(Composite parent, 
                               TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        
		fontAndColor = new FontAndColorUI(composite);
		FormData data = new FormData();
		// The left offset leaves FIXED_LABEL_WIDTH free for the right-aligned caption, which is
		// attached from the left edge up to this control.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		fontAndColor.setLayoutData(data);
		fontAndColor.setBackgroundMode(SWT.INHERIT_DEFAULT);

        CLabel fontLabel = getWidgetFactory().createCLabel(composite, Messages
                .getString("FontAndColorPropertySection.FontAndColorLabel")); //$NON-NLS-1$
        fontLabel.setToolTipText(Messages
                .getString("FontAndColorPropertySection.FontAndColor.tooltip")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(fontAndColor, 0);
        // Centres the caption vertically on the font control instead of aligning the two tops.
        data.top = new FormAttachment(fontAndColor, 0, SWT.CENTER);
        fontLabel.setLayoutData(data);
        fontLabel.setAlignment(SWT.RIGHT);
        
        colorSelector = new ColorSelector(composite);
        // Stores the colour change event on the button instead of applying it here, and the
        // selection handler below applies it; the null check is needed because the button field is
        // only assigned after this listener is registered.
        colorSelector.addListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
            	if(lineColorButton != null) {
            		lineColorButton.setData(event);
            	}
            }	
        });

        lineColorButton = colorSelector.getButton();
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 4);
        data.top = new FormAttachment(fontAndColor, 8);
        data.height = 25;
        lineColorButton.setLayoutData(data);
        lineColorButton.setToolTipText("Color of connection line");
        lineColorButton.addSelectionListener(new SelectionListener() {

        	//Not reqd.
			public void widgetDefaultSelected(SelectionEvent e) {}

			// The selector attached its own click handler to this button when it was built, so by
			// the time this handler runs the dialog has closed and any chosen colour is already
			// stored.
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				// This is the event stored by the selector listener for this dialog. It is
				// cleared once read, so a cancelled dialog finds no event and sets nothing.
				PropertyChangeEvent evt = (PropertyChangeEvent)button.getData();
				button.setData(null);
            	if(evt != null && evt.getNewValue() != null && evt.getNewValue() instanceof RGB) {
	            	IXmlColor color;
					RGB rgb = (RGB)evt.getNewValue();
					color = new XmlColor(rgb.red, rgb.green, rgb.blue);
					
					// The old colour is read before the new one is set so that the two can be
					// compared for the dirty check.
					IXmlColor oldColor = lineModel.getColor();
					lineModel.setColor(color);
					
					// set the dirty flag
					if(oldColor != null && color != null &&
							(oldColor.getR() != color.getR() ||
							oldColor.getG() != color.getG() ||
							oldColor.getB() != color.getB())) {
						ProcessEditorUtils.setCurrentProcessDirty();
					}
            	}
			}
        	
        });
        
        CLabel lineColorLabel = getWidgetFactory().createCLabel(composite, Messages
                .getString("ConnectionAppearanceSection.lineColor.label")); //$NON-NLS-1$
        lineColorLabel.setToolTipText(Messages
                .getString("ConnectionAppearanceSection.lineColor.tooltip")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(lineColorButton);
        data.top = new FormAttachment(lineColorButton, 0, SWT.CENTER);
        lineColorLabel.setLayoutData(data);
        lineColorLabel.setAlignment(SWT.RIGHT);

        final Button shortestPathButton = getWidgetFactory().createButton(composite,
        		Messages.getString("ConnectionAppearanceSection.lineRoute.button.label"), SWT.PUSH | SWT.FLAT); //$NON-NLS-1$
        shortestPathButton
                .setToolTipText(Messages
                        .getString("ConnectionAppearanceSection.lineRoute.tooltip")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 4);
        data.top = new FormAttachment(lineColorButton, 8);
        shortestPathButton.setLayoutData(data);
        shortestPathButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				// Looks up the line model in the viewer's edit part registry, which finds the
				// transition part whether the connection or its label was selected.
				TransitionEditPart transitionPart = (TransitionEditPart)
					editPart.getViewer().getEditPartRegistry().get(lineModel);
				// The path action takes a list of parts, so the single transition is wrapped in a
				// one-element list and the action runs at once.
				List<TransitionEditPart> partList = new LinkedList<TransitionEditPart>();
				partList.add(transitionPart);
				EfficientConnectionPathAction action = new EfficientConnectionPathAction(partList);
				action.run();
			}
        	
        });
        
        CLabel lineRouteLabel = getWidgetFactory().createCLabel(composite, Messages
                .getString("ConnectionAppearanceSection.lineRoute.label")); //$NON-NLS-1$
        lineRouteLabel
                .setToolTipText(Messages
                        .getString("ConnectionAppearanceSection.lineRoute.tooltip")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(shortestPathButton);
        data.top = new FormAttachment(shortestPathButton, 0, SWT.CENTER);
        lineRouteLabel.setLayoutData(data);
        lineRouteLabel.setAlignment(SWT.RIGHT);

    }

    /**
     * This method sets the Connection Model for the selected connection or connection label
     * 
     * @param part IWorkbenchPart
     * @param selection ISelection
     * 
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			// Only connections and connection labels are handled; any other first element leaves
			// the earlier bindings in place.
			if (input instanceof TransitionEditPart || input instanceof ConnectionLabelEditPart) {
				editPart = (EditPart) input;
				
				// From a connection the models are read downward (line, then label layout, then
				// font style); from a label they are read upward, with the label layout's text
				// model cast to the connection line.
				if(input instanceof TransitionEditPart) {
					lineModel = ((TransitionEditPart)input).getConnectionLine();
					lineLayoutModel = lineModel.getLabelLayout();
					fontStyleModel = lineLayoutModel.getFontStyle();
				} else {
					lineLayoutModel = ((ConnectionLabelEditPart)input).getModel();
					lineModel = (IConnectionLine) lineLayoutModel.getTextModel();
					fontStyleModel = lineLayoutModel.getFontStyle();
				}

				// Initialize fontstyle
				initFontStyle(fontStyleModel);
				
				// Binds edits made in the font control to the font style model of the current
				// selection.
				fontAndColor.setListener(new FontStyleListener(fontStyleModel));
				fontAndColor.updateUI(getFontStyleValues(fontStyleModel));
				
	            // Copies the line model's colour components into an SWT RGB so the selector shows
	            // the current line colour.
	            RGB lineColor = new RGB(lineModel.getColor().getR(),
            			lineModel.getColor().getG(), lineModel.getColor().getB());
	            colorSelector.setColorValue(lineColor);
			}
		}

    }
    
    /**
     * Fills unset parts of the font style in place from the plugin preference store. A null or
     * empty family makes the family, bold and italic all come from the preferences together, so
     * any existing bold or italic flag is overwritten in that case.
     */
    private void initFontStyle(IFontStyle fontStyle) {
		IPreferenceStore store = ProcessEditorPlugin.getDefault()
				.getPreferenceStore();

		if (fontStyle.getFontFamily() == null
				|| fontStyle.getFontFamily().equals("")) { //$NON-NLS-1$
			fontStyle.setFontFamily(store
					.getString("pref_trans_label_font_family")); //$NON-NLS-1$
			fontStyle
					.setIsBoldFont(store
							.getBoolean("pref_trans_label_bold_font")); //$NON-NLS-1$
			fontStyle
					.setIsItalicFont(store
							.getBoolean("pref_trans_label_italic_font")); //$NON-NLS-1$
		}
		// Any size under 8 counts as unset; for example, a stored 0 or 6 is replaced by the
		// preferred label size, while 8 is kept.
		if (fontStyle.getFontSize() < 8) {
			fontStyle
					.setFontSize(store
							.getInt("pref_trans_label_font_size")); //$NON-NLS-1$
		}
		if (fontStyle.getFontColor() == null) {
			String rgb = store
					.getString("pref_trans_label_font_color"); //$NON-NLS-1$
			// The preferred font colour is stored as "r,g,b" text; it must hold at least three
			// comma-separated tokens, because nextToken throws otherwise.
			StringTokenizer tokens = new StringTokenizer(rgb, ","); //$NON-NLS-1$
			String r = tokens.nextToken();
			String g = tokens.nextToken();
			String b = tokens.nextToken();
			int rVal = 0, gVal = 0, bVal = 0;
			// When a component fails to parse, it and every later component stay 0; for example,
			// "200,x,10" gives (200,0,0).
			try {
				rVal = Integer.parseInt(r);
				gVal = Integer.parseInt(g);
				bVal = Integer.parseInt(b);
			} catch (NumberFormatException e) {
				// do nothing
			}

			fontStyle.setFontColor(rVal, gVal, bVal);
		}
	}
    
	/**
	 * Packs the font style into a name-keyed map for FontAndColorUI.updateUI, boxing the size to
	 * Integer and the flags to Boolean.
	 */
	private Map<String, Object> getFontStyleValues(IFontStyle fontStyle) {
		Map<String, Object> result = new HashMap<String, Object>();

		result.put("fontFamily", fontStyle.getFontFamily()); //$NON-NLS-1$
		result.put("fontSize", fontStyle.getFontSize()); //$NON-NLS-1$
		result.put("boldFont", fontStyle.isBoldFont()); //$NON-NLS-1$
		result.put("italicFont", fontStyle.isItalicFont()); //$NON-NLS-1$
		result.put("fontColor", fontStyle.getFontColor()); //$NON-NLS-1$

		return result;
	}

}
