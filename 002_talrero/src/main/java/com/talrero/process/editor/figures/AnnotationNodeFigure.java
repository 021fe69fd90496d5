/*
 * Shows annotation-node text beside an open bracket drawn along its left edge, and estimates the
 * figure's size from that text. paintFigure records the real font metrics in fields that getWidth,
 * getTextWidth and getHeight read. Until the first paint, those methods use the starting guesses
 * of 14 pixels for height and 8 for character width.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

public class AnnotationNodeFigure extends Figure {
    private TextFlow textFlow;
    private Font dailogFont;
    private int fontHeight = 14;
    private int fontWidth = 8;
    private static final int DEFAULT_WIDTH = 120;
    private static final int DEFAULT_HEIGHT = 31;

    public AnnotationNodeFigure() {
        this(8);
    }

    public AnnotationNodeFigure(int borderSize) {
        this.setBackgroundColor(ColorConstants.orange);
        this.setForegroundColor(ColorConstants.black);
        this.setBorder(new MarginBorder(borderSize));

        FlowPage flowPage = new FlowPage();
        textFlow = new TextFlow();
        dailogFont = new Font(null, "'Dialog'", 8, SWT.NORMAL);
        textFlow.setFont(dailogFont);
        textFlow.setText(Messages.getString("AnnotationNodeFigure.NewNote")); //$NON-NLS-1$
        // TRUNCATE wrapping cuts words that do not fit the line instead of splitting them.
        textFlow.setLayoutManager(new ParagraphTextLayout(textFlow, ParagraphTextLayout.WORD_WRAP_TRUNCATE));
        flowPage.add(textFlow);
        setOpaque(false);
        setLayoutManager(new StackLayout());
        add(flowPage);
    }

    public Font getDialogFont() {
        return dailogFont;
    }

    public String getText() {
        return textFlow.getText();
    }

    public void setText(String newText) {
        textFlow.setText(newText);
    }

    public TextFlow getTextFlow() {
        return textFlow;
    }

    /**
     * Only the bracket is drawn; the background is not filled here.
     */
    protected void paintFigure(Graphics graphics) {
        Rectangle rect = textFlow.getBounds().getCopy();
        graphics.setAlpha(125);

        // Graphics coordinates here are in the parent's space. Translating by the location lets
        // the lines use figure-relative coordinates, and the matching negated translate at the end
        // restores the offset for later painting.
        graphics.translate(getLocation());

        // The metrics measured here are stored for the size methods below.
        fontHeight = graphics.getFontMetrics().getHeight();
        fontWidth = graphics.getFontMetrics().getAverageCharWidth();

        graphics.setAlpha(180);

        // Left side
        graphics.drawLine(0, 0, 15, 0);
        // The vertical line spans the text height plus one extra line, so a 28-pixel text block
        // with 14-pixel lines gives a 42-pixel bracket.
        graphics.drawLine(0, 0, 0, rect.height + fontHeight);
        graphics.drawLine(0, rect.height + fontHeight, 15, rect.height + fontHeight);

        graphics.translate(getLocation().getNegated());
    }

    public int getFontWidth() {
        return fontWidth;
    }

    public int getFontHeight() {
        return fontHeight;
    }

    /**
     * Returns the character count of the longest line. If every line is empty, it falls back to
     * the whole text length: for "\n\n", split drops the trailing empty strings, so the result is
     * 2.
     */
    private int findLongestLine() {
        String[] textLines = textFlow.getText().split("\n");
        int longest = 0;

        for (int lp = 0; lp < textLines.length; lp++) {
            if (longest < textLines[lp].length()) {
                longest = textLines[lp].length();
            }
        }

        return longest > 0 ? longest : textFlow.getText().length();
    }

    public int getWidth() {
        int longest = findLongestLine();
        int width = longest * fontWidth;
        if (width == 0) {
            width = DEFAULT_WIDTH;
        }
        // A laid-out width above 15 pixels wins over the text estimate. Five average characters
        // are then added either way, so bounds of 0 with a longest line of 10 characters at 8
        // pixels give 80 + 40 = 120.
        return getBounds().width > 15 ? getBounds().width + fontWidth * 5 : width + fontWidth * 5;
    }

    public int getTextWidth() {
        int longest = findLongestLine();
        int width = longest * fontWidth;
        // Text measuring over 15 pixels returns the current bounds width plus five characters, not
        // the measured text width. A single 8-pixel character yields DEFAULT_WIDTH.
        return width > 15 ? getBounds().width + fontWidth * 5 : DEFAULT_WIDTH;
    }

    public int getHeight() {
        int height = getBounds().height;

        // Any text other than the literal "New Text" gets one more line plus a pixel, so a height
        // of 20 becomes 35 with 14-pixel lines.
        if (textFlow.getText() == null || !textFlow.getText().equals("New Text")) {
            height += fontHeight + 1;
        }
        // The result never falls below DEFAULT_HEIGHT.
        return height < DEFAULT_HEIGHT ? DEFAULT_HEIGHT : height;
    }
}
