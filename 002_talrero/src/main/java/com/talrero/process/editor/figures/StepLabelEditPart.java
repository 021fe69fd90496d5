/*
 * Shows a step's name as a wrapped, centered label placed just below the step's shape, and lets
 * the user edit that name in place. The part listens to the step itself, reached through
 * StepLabelModel, and re-runs refreshVisuals on location, size, label or font changes.
 * refreshVisuals lays the label out from the step's location and size. refreshLabel then fills
 * missing font settings from the plugin preferences and rebuilds the label's font and color. A
 * direct-edit request opens a text cell editor through a manager created on first use.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.StepLabelCellEditorLocator;
import com.talrero.process.editor.StepLabelDirectEditManager;
import com.talrero.process.editor.policies.ContainerResizableEditPolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLabelDirectEditPolicy;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class StepLabelEditPart extends AbstractGraphicalEditPart implements
		PropertyChangeListener {

	/**
	 * Edit part of the step this label belongs to; filled on the first getStepPart call that finds
	 * it and kept afterwards.
	 */
	AbstractStepPart stepPart;
	CustomLabel wrapLabel;
	/**
	 * Owns the fonts and colors the label currently uses; each refreshLabel disposes it and builds
	 * a new one.
	 */
	BoldFontHolder fontHelper;

	protected DirectEditManager manager;

	public void activate() {
		// The isActive guard keeps the listener from being added to the step twice.
		if (!isActive()) {
			super.activate();
			((StepLabelModel) getModel()).getStep()
					.addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((StepLabelModel) getModel()).getStep()
					.removePropertyChangeListener(this);
		}
	}

	public void setModel(Object model) {
		super.setModel(model);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Matches by substring, except size, which must match exactly: labelSize and fontColor
		// both trigger a refresh, while a name like width does not.
		if (event.getPropertyName().contains("location")
				|| event.getPropertyName().equals("size")
				|| event.getPropertyName().contains("font")
				|| event.getPropertyName().contains("Font")
				|| event.getPropertyName().contains("label")) {
			refreshVisuals();
		}
	}

	protected IFigure createFigure() {

		// The label starts as wide as the step and as tall as the step's label size;
		// refreshVisuals later widens it.
		wrapLabel = new CustomLabel(getStepModel().getName(),
				getStepModel().getSize().width,
				getStepModel().getLabelSize().height);
		wrapLabel.setTextWrap(true);
		wrapLabel.setLabelAlignment(PositionConstants.CENTER);
		refreshLabel();

		return wrapLabel;
	}

	/**
	 * Install edit policies.
	 */
	protected void createEditPolicies() {
		installEditPolicy("Selection Feedback", new StepHighlightEditPolicy());
		installEditPolicy("DirectEditPolicy", new StepLabelDirectEditPolicy());
		installEditPolicy("resizePolicy", new ContainerResizableEditPolicy());
	}

	protected void refreshVisuals() {

		// Nothing is laid out or updated, not even the text, until the figure has a parent and the
		// step's edit part is in the registry.
		if (getFigure() != null && getFigure().getParent() != null
				&& getStepPart() != null) {
			try {

				Rectangle stepPartRect = new Rectangle(getStepModel()
						.getLocation().x, getStepModel().getLocation().y,
						getStepModel().getSize().width, getStepModel().getSize().height);

				Point p = stepPartRect.getLocation();
				p = new Point(stepPartRect.getBottomLeft().x,
						stepPartRect.getBottomLeft().y);
				// Example: a step at (100, 40) sized 80x60 gives labelWidth 130 and center x 140,
				// so the label goes to (75, 100), directly under the step and 25 pixels wider on
				// each side.
				int labelWidth = new Double(stepPartRect.width + 50).intValue();
				p.x = stepPartRect.getCenter().x - labelWidth / 2;

				figure.setLocation(p);
				Rectangle constraint = figure.getBounds().getCopy();
				constraint.setSize(labelWidth, getStepModel().getLabelSize().height);
				if (figure.getParent() != null) {
					// Hands the new bounds to the layout, both through this part and through the
					// parent part.
					setLayoutConstraint(this, figure, constraint);
					((GraphicalEditPart) getParent()).setLayoutConstraint(this,
							figure, constraint);
				}

				wrapLabel.setSizeHints(labelWidth, getStepModel().getLabelSize().height);

			} catch (Exception e) {
				System.out.println("exception refreshVisuals e: " + e);
				e.printStackTrace(System.out);
			}
			// Runs after the catch, so the text and font are refreshed even when the layout step
			// throws.
			wrapLabel.setText(getStepModel().getName());
			refreshLabel();
		}
	}

	public IStep getStepModel() {
		return ((StepLabelModel)getModel()).getStep();
	}

	/**
	 * Writes defaults from the plugin preferences into the step's own font style, so the filled
	 * values stay in the model.
	 */
	private void initFontStyle(IFontStyle fontStyle) {
		
		IPreferenceStore store = ProcessEditorPlugin.getDefault()
				.getPreferenceStore();
		
		// Bold and italic are taken from the preferences only together with the family, when the
		// family is null or empty.
		if(fontStyle.getFontFamily() == null || fontStyle.getFontFamily().equals("")) {
			fontStyle.setFontFamily(store.getString("pref_label_font_family"));
			fontStyle.setIsBoldFont(store.getBoolean("pref_label_bold_font"));
			fontStyle.setIsItalicFont(store.getBoolean("pref_label_italic_font"));
		}
		
		// Any size below 8, including an unset 0, is replaced by the preferred size.
		if(fontStyle.getFontSize() < 8) {
			fontStyle.setFontSize(store.getInt("pref_label_font_size"));
		}
		
		if (fontStyle.getFontColor() == null) {

			String rgb = store
					.getString("pref_label_font_color");
			StringTokenizer tokens = new StringTokenizer(rgb, ",");
			String r = tokens.nextToken();
			String g = tokens.nextToken();
			String b = tokens.nextToken();
			int rVal = 0;
			int gVal = 0;
			int bVal = 0;
			// A token that fails to parse leaves that component and the ones after it at 0, so
			// 255,x,0 becomes (255, 0, 0).
			try {
				rVal = Integer.parseInt(r);
				gVal = Integer.parseInt(g);
				bVal = Integer.parseInt(b);
			} catch (NumberFormatException nfe) {

			}
			fontStyle.setFontColor(rVal, gVal, bVal);
		} 
		
	}

	/**
	 * Updates the label's font and color from the step's font style.
	 */
	public void refreshLabel() {

		if (wrapLabel == null)
			return;
		
		initFontStyle(getStepModel().getFontStyle());

		// The previous holder's fonts and colors are released before a new holder replaces it.
		if (fontHelper != null) {
			fontHelper.dispose();
			fontHelper.disposeColors();
		}

		fontHelper = new BoldFontHolder(getParent().getViewer().getControl()
				.getDisplay());
		fontHelper.setFontFamily(ProcessEditorUtils.getFontFamily(getStepModel().getFontStyle()));
		fontHelper.setFontSize(ProcessEditorUtils.getFontSize(getStepModel().getFontStyle()));
		// The parent figure's font is the base; if it has none, one is built from the style's
		// family and size.
		Font f = ((GraphicalEditPart) getParent()).getFigure().getFont();
		if (f == null) {
			FontData fd = new FontData(ProcessEditorUtils.getFontFamily(getStepModel().getFontStyle()), ProcessEditorUtils.getFontSize(getStepModel()
					.getFontStyle()), SWT.NORMAL);
			f = new Font(null, fd);
		}
		Font orgFont = wrapLabel.getFont();
		// The label's current font is passed to the holder's disposeFont before the styled font
		// derived from f replaces it.
		fontHelper.disposeFont(orgFont);
		Font f1 = fontHelper.getStyledFont(f, ProcessEditorUtils.getFontStyle(getStepModel()
				.getFontStyle()));
		
		wrapLabel.setFont(f1);
		
		IXmlColor xmlColor = ProcessEditorUtils.getFontColor(getStepModel().getFontStyle());
		// The color comes from the plugin's shared lookup by RGB, not from fontHelper.
		Color fColor = ProcessEditorPlugin.getDefault().getColorByRGBValue(
				xmlColor.getR(), xmlColor.getG(), xmlColor.getB());
		wrapLabel.setColor(fColor);
		
		wrapLabel.repaint();
	}

	public AbstractStepPart getStepPart() {
		// Looks the step's part up in the viewer registry, which is keyed by model object, and
		// caches it; a null result is looked up again on the next call.
		if (stepPart == null) {
			stepPart = (AbstractStepPart) (getViewer().getEditPartRegistry()
					.get(getStepModel()));
		}
		return stepPart;
	}

	public void performRequest(Request request) {
		// Only direct-edit requests are handled here; every other request goes to the default
		// handling.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT)
			performDirectEdit();
		else
			super.performRequest(request);
	}

	public void performDirectEdit() {
		if (manager == null) {
			// The locator gets the stepPart field as it is when the manager is first built, not a
			// fresh lookup.
			manager = new StepLabelDirectEditManager(this, TextCellEditor.class,
					new StepLabelCellEditorLocator(stepPart));
		}
		manager.show();
	}

	public CustomLabel getWrapLabel() {
		return wrapLabel;
	}
}
