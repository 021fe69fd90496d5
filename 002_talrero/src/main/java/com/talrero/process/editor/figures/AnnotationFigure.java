/*
 * Draws an annotation as a BentCornerFigure holding word-wrapped text inside a margin. The text
 * starts as a localized placeholder and is read and replaced through getText and setText.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

public class AnnotationFigure extends BentCornerFigure {
    private TextFlow textFlow;
    private Font dailogFont;

    public AnnotationFigure() {
        // The default margin is three pixels smaller than the bent-corner constant.
        this(DEFAULT_CORNER_SIZE - 3);
    }

    public AnnotationFigure(int borderSize) {
        setBorder(new MarginBorder(borderSize));

        FlowPage flowPage = new FlowPage();
        textFlow = new TextFlow();
        // This font is created per figure and never disposed here; AnnotationPart.deactivate
        // disposes it through getDialogFont.
        dailogFont = new Font(null, "'Dialog'", 8, SWT.NORMAL);
        textFlow.setFont(dailogFont);
        textFlow.setText(Messages.getString("AnnotationFigure.NewNote")); //$NON-NLS-1$       
        // Soft wrapping breaks text at word boundaries and splits words wider than a line instead
        // of truncating them.
        textFlow.setLayoutManager(new ParagraphTextLayout(textFlow, ParagraphTextLayout.WORD_WRAP_SOFT));
        flowPage.add(textFlow);
        setOpaque(false);
        // StackLayout makes the flow page fill the client area, so the text wraps to the figure's
        // width.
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
}
