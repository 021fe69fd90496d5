package com.talrero.process.editor.figures;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Label whose text can wrap at a given width, as the step names under the steps do. The width
 * hint is the wrap width (none when not positive); the height hint, when positive, is the least
 * preferred height.
 */
public class CustomLabel extends Label {

	private boolean textWrap = false;
	/**
	 * A hint of zero or less means no hint.
	 */
	private int widthHint = -1;
	private int heightHint = -1;

	public CustomLabel() {
		super();
	}

	public CustomLabel(String text, int widthHint, int heightHint) {
		super(text);
		this.widthHint = widthHint;
		this.heightHint = heightHint;
	}

	public void setTextWrap(boolean textWrap) {
		if (this.textWrap != textWrap) {
			this.textWrap = textWrap;
			revalidate();
			repaint();
		}
	}

	public void setSizeHints(int widthHint, int heightHint) {
		if (this.widthHint != widthHint || this.heightHint != heightHint) {
			this.widthHint = widthHint;
			this.heightHint = heightHint;
			revalidate();
			repaint();
		}
	}

	public void setColor(Color color) {
		setForegroundColor(color);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		// Works on a copy so the size the superclass returns is not changed in place.
		Dimension size = super.getPreferredSize(wHint, hHint).getCopy();
		if (heightHint > 0 && size.height < heightHint) {
			size.height = heightHint;
		}
		return size;
	}

	protected Dimension calculateTextSize() {
		if (isWrapping()) {
			return FigureUtilities.getTextExtents(getWrappedText(), getFont());
		}
		return super.calculateTextSize();
	}

	protected Dimension calculateSubStringTextSize() {
		if (isWrapping()) {
			// When wrapping, the whole wrapped text is shown, so the shown text has the full
			// text's size.
			return calculateTextSize();
		}
		return super.calculateSubStringTextSize();
	}

	public String getSubStringText() {
		if (isWrapping()) {
			return getWrappedText();
		}
		return super.getSubStringText();
	}

	private boolean isWrapping() {
		// Wrapping needs a positive width and a font to measure with; otherwise the plain label
		// behaviour applies.
		return textWrap && widthHint > 0 && getFont() != null;
	}

	/**
	 * Breaks the text into lines no wider than the width hint, between words where it can and
	 * inside a word that is wider than a line.
	 */
	private String getWrappedText() {
		Font font = getFont();
		StringBuilder result = new StringBuilder();
		// The limit of -1 keeps trailing empty strings, so "a\n" gives "a" and "" and the blank
		// last line survives.
		String[] paragraphs = getText().split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) {
				result.append('\n');
			}
			StringBuilder line = new StringBuilder();
			for (String word : paragraphs[p].split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				// The first word of a line is always taken, even when too wide; the loop below
				// cuts it.
				if (line.length() == 0 || FigureUtilities.getTextWidth(candidate, font) <= widthHint) {
					line.setLength(0);
					line.append(candidate);
				} else {
					result.append(line).append('\n');
					line.setLength(0);
					line.append(word);
				}
				// A single word wider than a line is cut into pieces that fit.
				while (line.length() > 1 && FigureUtilities.getTextWidth(line.toString(), font) > widthHint) {
					int cut = line.length() - 1;
					// The cut never goes below 1, so each piece holds at least one character and
					// the loop ends.
					while (cut > 1 && FigureUtilities.getTextWidth(line.substring(0, cut), font) > widthHint) {
						cut--;
					}
					result.append(line.substring(0, cut)).append('\n');
					line.delete(0, cut);
				}
			}
			// The last line of a paragraph has no line break; paragraphs are joined by the break
			// above.
			result.append(line);
		}
		return result.toString();
	}
}
