/*
 * Label for one data item, drawn over a partly transparent light yellow fill with a one-pixel line
 * border and no insets.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

public class InputOutputLabel extends Label {
    
    public InputOutputLabel(String text) {
        super.setText(text);
        this.setBorder(new LineBorder(1));
        setLabelAlignment(PositionConstants.LEFT);
    }
    
    public InputOutputLabel(String text, int align) {
        // Pads the text with one space on each side, then replaces the default left alignment with
        // the one given.
        this(" " + text + " ");
        super.setLabelAlignment(align);
    }
    
    @Override
    public Insets getInsets(){
        return new Insets(0, 0, 0, 0);
    }
    
    @Override
    public Rectangle getBounds(){
       return super.getBounds();
    }
    
    @Override 
    public void paintFigure(Graphics g) {
        g.setBackgroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_LIGHT_YELLOW"));
        // An alpha of 190 out of 255 lets the diagram under the label show faintly through the
        // fill.
        g.setAlpha(190);
        Rectangle bounds = getBounds();
        g.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        g.restoreState();
        super.paintFigure(g);
    }
}
