/*
 * Connects an IAnnotation model to an AnnotationFigure in a GEF viewer. The part listens to the
 * model's property changes between activate and deactivate. Any relevant change runs
 * refreshVisuals, which corrects a non-positive size, places the figure, copies the text and
 * rebuilds the font. Direct editing previews the typed text on the figure and commits it through a
 * ChangeTextCommand. The part creates its fonts and colors itself and disposes them on
 * deactivation.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.LabelDirectEditManager;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.commands.ChangeTextCommand;
import com.talrero.process.editor.policies.AnnotationResizableEditPolicy;
import com.talrero.process.editor.policies.StepEditPolicy;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IModelerConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class AnnotationPart extends AbstractGraphicalEditPart implements EditPart, PropertyChangeListener, IAdaptable {
	IAnnotation annotation;
	Label label;
	protected DirectEditManager manager;
	private Font defaultFont; 
	
    private BoldFontHolder fontHelper = null;

	public final static String NAME = "label"; //$NON-NLS-1$
	public final static String LOCATION = "location"; //$NON-NLS-1$
	public final static String SIZE = "size"; //$NON-NLS-1$
	public final static String COLOR = "color"; //$NON-NLS-1$
	public final static String TEXT = "text"; //$NON-NLS-1$

	/**
	 * Any model that is not an IAnnotation fails here with a ClassCastException.
	 */
	public AnnotationPart(Object model) {
		annotation = (IAnnotation) model;
		loadDefaultFont();
	}
	
	/**
	 * The font comes from the plugin preferences. The part owns it, and it is disposed in
	 * deactivate.
	 */
	private void loadDefaultFont() {
		final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		String fontFam = store.getString("pref_annotation_label_font_family"); //$NON-NLS-1$
		int fontSize = store.getInt("pref_annotation_label_font_size"); //$NON-NLS-1$
		defaultFont = new Font(null, fontFam, fontSize, SWT.NORMAL);
	}

	public IAnnotation getModel() {
		return annotation;
	}

	/**
	 * The isActive guard keeps the listener from being registered twice.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			getModel().addPropertyChangeListener(this);
		}
	}

	/**
	 * The listener is removed before disposing resources, so no late event can refresh a figure
	 * whose fonts and colors are gone. Every dispose is guarded by isDisposed because several
	 * references may point at the same font.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getModel().removePropertyChangeListener(this);
			
			if (figure != null)
			{
				org.eclipse.swt.graphics.Font font = ((AnnotationFigure)figure).getDialogFont();
				if (font != null && !font.isDisposed())
				{	
					font.dispose();
				}
				
				Font f = ((AnnotationFigure)getFigure()).getTextFlow().getFont();
				if (f != null &&  !f.isDisposed())
				{	
					f.dispose();
				}
				
				if (defaultFont != null &&  !defaultFont.isDisposed())
				{	
					defaultFont.dispose();
				}
				Color c1 = figure.getBackgroundColor();
				if (c1 != null && !c1.isDisposed())
				{
					c1.dispose();
				}  
				 
				// Failures from the font helper are ignored, so deactivation completes.
				try {
						if(fontHelper != null)
						{
							fontHelper.dispose();
							fontHelper.disposeColors();
						}
					} catch (Throwable e) {
						}
			}
		}
	}

	public IFigure createFigure() {
		figure = new AnnotationFigure();
		((AnnotationFigure)figure).getTextFlow().setFont(defaultFont);
		// A new Color is built from the model's RGB on each call to this method; deactivate
		// disposes it through getBackgroundColor.
		figure.setBackgroundColor(new Color(Display.getDefault(), 
				annotation.getColor().getR(), 
				annotation.getColor().getG(), 
				annotation.getColor().getB())); 
		return figure;
	}

	protected DirectEditManager getDirectEditManager() {
		return manager;
	}

	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new StepEditPolicy()); //$NON-NLS-1$
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, createDirectEditPolicy());
		installEditPolicy("resizableEditPolicy", new AnnotationResizableEditPolicy());  //$NON-NLS-1$
	}

	private EditPolicy createDirectEditPolicy() {
		return new DirectEditPolicy() {
			// The model changes only through this command, never directly from the editor.
			protected Command getDirectEditCommand(DirectEditRequest request) {
				return new ChangeTextCommand(getModel(), (String) request.getCellEditor().getValue());
			}

			// The figure is updated without touching the model, and performUpdate repaints
			// immediately so the preview follows each keystroke.
			protected void showCurrentEditValue(DirectEditRequest request) {
				((AnnotationFigure) getFigure()).setText((String) request.getCellEditor().getValue());
				getFigure().getUpdateManager().performUpdate();
			}
		};
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		Point loc = new Point(getModel().getLocation().x, getModel().getLocation().y);
		
		// A model size with a zero or negative side is overwritten in the model itself with the
		// default annotation dimension.
		if (!validateSize()) {
			
			getModel().setSize(new com.softwareag.process.common.geometry.Dimension(IModelerConstants.DEFAULT_ANNOTATION_DIMENSION.width,
                                                                            IModelerConstants.DEFAULT_ANNOTATION_DIMENSION.height));
		}

		org.eclipse.draw2d.geometry.Dimension size = new org.eclipse.draw2d.geometry.Dimension(getModel().getSize().width, getModel().getSize().height);
		Rectangle rectangle = new Rectangle(loc, size);
		
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), rectangle);
		((AnnotationFigure) getFigure()).setText(getModel().getText());
		
		refreshFontStyle();
	}
	
	/**
	 * Rebuilds the text font from the model's font style on every refresh. The old text font and
	 * the previous helper are disposed first. The part needs a parent whose viewer has a control,
	 * because the helper is created on that control's display.
	 */
	private void refreshFontStyle() {
		if (getFigure() != null && ((AnnotationFigure) getFigure()).getTextFlow() != null) {
			
			if (((AnnotationFigure) getFigure()).getTextFlow().getFont() != null)
				((AnnotationFigure) getFigure()).getTextFlow().getFont().dispose();
			
			if (fontHelper != null) {
				fontHelper.dispose();
				fontHelper.disposeColors();
			}
			fontHelper = new BoldFontHolder(getParent().getViewer().getControl().getDisplay());
			fontHelper.setFontFamily(ProcessEditorUtils.getFontFamily(getModel().getFontStyle()));
			fontHelper.setFontSize(ProcessEditorUtils.getFontSize(getModel().getFontStyle()));

			// The base font is only a template for getStyledFont and is disposed at the end, once
			// the text flow holds the font the helper returned.
			FontData fd = new FontData(ProcessEditorUtils.getFontFamily(getModel().getFontStyle()), ProcessEditorUtils.getFontSize(getModel().getFontStyle()),
					SWT.NORMAL);

			Font f = new Font(null, fd);
			
			Font txtFont = ((AnnotationFigure) getFigure()).getTextFlow().getFont();
			// The font was already disposed above, so this check normally skips the second
			// dispose.
			if (txtFont != null &&  !txtFont.isDisposed()) {
				txtFont.dispose();
			}
			
			((AnnotationFigure) getFigure()).getTextFlow().setFont(fontHelper.getStyledFont(f, ProcessEditorUtils.getFontStyle(getModel().getFontStyle())));

			IXmlColor xmlColor = ProcessEditorUtils.getFontColor(getModel().getFontStyle());
			Color fColor = ProcessEditorPlugin.getDefault().getColorByRGBValue(xmlColor.getR(),xmlColor.getG(),xmlColor.getB());

			((AnnotationFigure) getFigure()).getTextFlow().setForegroundColor(fColor);
			
			f.dispose();
		}
	}

	public IFigure getDirectEditFigure() {
		return getFigure();
	}

	public String getDirectEditText() {
		return ((AnnotationFigure) getFigure()).getText();
	}

	/**
	 * The edit manager is created lazily on the first request and reused afterwards.
	 */
	protected void performDirectEdit() {
		if (manager == null) {
			manager = new LabelDirectEditManager(this, TextCellEditor.class, new LabelCellEditorLocator(getDirectEditFigure()));
		}
		manager.show();
	}

	public void performRequest(Request request) {
		// Only direct-edit requests are handled here; all others go to the default handling.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT) {
			performDirectEdit();
		} else {
			super.performRequest(request);
		}
	}

	public Image getStepTypeIcon() {
		return null;
	}

	/**
	 * Returns true only when both sides are positive; a model size of 0 x 40 returns false.
	 */
	private boolean validateSize() {
		org.eclipse.draw2d.geometry.Dimension size = new org.eclipse.draw2d.geometry.Dimension(getModel().getSize().width, getModel().getSize().height);
		if (size.height > 0 && size.width > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label.setText(label);
	}

	public String getText() {
		return getLabel().getText();
	}


    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();

		// Names are matched without regard to case. Every recognized change triggers the same full
		// refresh, and unrelated properties are ignored.
		if (NAME.equalsIgnoreCase(property)) {
			refreshVisuals();
		} else if (COLOR.equalsIgnoreCase(property)) {
			refreshVisuals();
		} else if (LOCATION.equalsIgnoreCase(property)) {
			refreshVisuals();
		} else if (SIZE.equalsIgnoreCase(property)) {
			refreshVisuals();
		} else if (TEXT.equalsIgnoreCase(property)) {
            refreshVisuals();
        } else if(evt.getPropertyName().contains("font") || evt.getPropertyName().contains("Font")) {
        	refreshVisuals();
        }
    }

	/**
	 * Places the direct-edit Text control over the edited figure in absolute coordinates, adjusted
	 * with small per-platform pixel offsets.
	 */
	public final class LabelCellEditorLocator implements CellEditorLocator {
		protected IFigure fig;
		private static final int WIN_X_OFFSET = -4;
		private static final int WIN_W_OFFSET = 5;
		private static final int GTK_X_OFFSET = 0;
		private static final int GTK_W_OFFSET = 0;
		private static final int MAC_X_OFFSET = -3;
		private static final int MAC_W_OFFSET = 9;
		private static final int MAC_Y_OFFSET = -3;
		private static final int MAC_H_OFFSET = 6;

		public LabelCellEditorLocator(IFigure figure) {
			this.fig = figure;
		}

		public void relocate(CellEditor celleditor) {
			Text text = (Text) celleditor.getControl();
			Rectangle rect = null;
			if (fig instanceof Label)
				rect = ((Label) fig).getTextBounds().intersect(fig.getClientArea());
			else
				rect = fig.getClientArea(Rectangle.SINGLETON);
			fig.translateToAbsolute(rect);
			int xOffset = GTK_X_OFFSET;
			int wOffset = GTK_W_OFFSET;
			int yOffset = 0;
			int hOffset = 0;

			// GTK uses no offsets, "carbon" shifts and enlarges the box on both axes, and every
			// other platform shifts left and widens. On the last branch, x 100 and width 80 become
			// 96 and 85.
			if (SWT.getPlatform().equalsIgnoreCase("gtk")) { //$NON-NLS-1$
				xOffset = GTK_X_OFFSET;
				wOffset = GTK_W_OFFSET;
			} else if (SWT.getPlatform().equalsIgnoreCase("carbon")) { //$NON-NLS-1$
				xOffset = MAC_X_OFFSET;
				wOffset = MAC_W_OFFSET;
				yOffset = MAC_Y_OFFSET;
				hOffset = MAC_H_OFFSET;
			} else {
				xOffset = WIN_X_OFFSET;
				wOffset = WIN_W_OFFSET;
			}

			text.setBounds(rect.x + xOffset, rect.y + yOffset, rect.width + wOffset, rect.height + hOffset);
		}
	}
}
