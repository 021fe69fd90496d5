/*
 * Direct edit manager that edits a figure's text in a multi-line, wrapping text cell editor.
 * initCellEditor loads the text from the edit part and gives the control the figure's font,
 * resized to the current zoom. That font is created here and kept in a field until bringDown
 * disposes it.
 */
package com.talrero.process.editor;

import com.talrero.process.editor.figures.AnnotationPart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Direct edit manager for the text of a label-like figure (a note's text): a multi-line text cell
 * editor holding the current text, in the figure's font scaled to the zoom.
 */
public class LabelDirectEditManager extends DirectEditManager {

	/**
	 * Owned by this manager; null when the figure has no font or no edit is running.
	 */
	private Font scaledFont;

	public LabelDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
		super(source, editorType, locator);
	}

	protected CellEditor createCellEditorOn(Composite composite) {
		return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
	}

	protected void initCellEditor() {
		Text text = (Text) getCellEditor().getControl();
		// The text comes from getInitialText, which picks its source by the type of edit part and
		// figure.
		getCellEditor().setValue(getInitialText());
		IFigure figure = getEditPart().getFigure();
		if (figure.getFont() != null) {
			// Only the first font data entry is used.
			FontData data = figure.getFont().getFontData()[0];
			// The height is scaled as a dimension, so at 200% zoom a 10-point font gives a height
			// of 20.
			Dimension fontSize = new Dimension(0, data.getHeight());
			figure.translateToAbsolute(fontSize);
			data.setHeight(fontSize.height);
			scaledFont = new Font(Display.getCurrent(), data);
			text.setFont(scaledFont);
		}
		text.selectAll();
	}

	/**
	 * A note edit part supplies its own text first; otherwise a Label figure's text is used, and
	 * any other figure starts empty.
	 */
	private String getInitialText() {
		if (getEditPart() instanceof AnnotationPart) {
			return ((AnnotationPart) getEditPart()).getDirectEditText();
		}
		if (getEditPart().getFigure() instanceof Label) {
			return ((Label) getEditPart().getFigure()).getText();
		}
		return "";
	}

	protected void bringDown() {
		// The field is cleared before the editor is brought down, and the font is disposed only
		// afterwards, so the text control is gone before the font it uses is disposed.
		Font disposeFont = scaledFont;
		scaledFont = null;
		super.bringDown();
		if (disposeFont != null) {
			disposeFont.dispose();
		}
	}
}
