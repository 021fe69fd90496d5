/*
 * Positions the text control of a label cell editor next to the grab bar of a pool or a swimlane.
 * relocate reads the grab bar rectangle from the part's border and converts it to absolute
 * coordinates. It then picks an anchor point from the owning pool's orientation and sets a fixed
 * 90 by 60 box, shifted by offsets chosen for the running SWT platform.
 */
package com.talrero.process.editor;

import com.talrero.process.editor.figures.PoolBorder;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneBorder;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IPool;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Places the label cell editor of a pool or swimlane at its grab bar.
 */
public class PoolLabelCellEditorLocator implements CellEditorLocator {
	
	/**
	 * Either a PoolEditPart or a SwimlanePart; relocate treats anything that is not a PoolEditPart
	 * as a SwimlanePart.
	 */
	private GraphicalEditPart step;

    /**
     * These offsets are added to the computed box in relocate; gtk uses zero, carbon adjusts all
     * four values, and every other platform uses only these two.
     */
    private static final int WIN_X_OFFSET = -4;       // x offset for windows
    private static final int WIN_W_OFFSET = 5;        // width offset for windows
    
    private static final int GTK_X_OFFSET = 0;       // x offset for gtk
    private static final int GTK_W_OFFSET = 0;        // width offset for gtk
    
    private static final int MAC_X_OFFSET = -3;       // x offset for mac
    private static final int MAC_W_OFFSET = 9;        // width offset for mac
    private static final int MAC_Y_OFFSET = -3;       // y offset for mac
    private static final int MAC_H_OFFSET = 6;        // height offset for mac


	public PoolLabelCellEditorLocator(GraphicalEditPart poolEditPart) {
		this.step = poolEditPart;		
	}
	
	public void relocate(CellEditor cellEditor) {
		// The cell editor's control is expected to be an SWT Text.
		Text text = (Text)cellEditor.getControl();

		org.eclipse.draw2d.geometry.Rectangle figureRect;

		figureRect = new Rectangle(0, 0, 0, 0);
		
		IPool.Orientation orientation = IPool.Orientation.HORIZONTAL;
		if(step instanceof PoolEditPart) {
			PoolEditPart poolPart = (PoolEditPart)this.step;
			// Copied so that translating to absolute coordinates leaves the border's own rectangle
			// unchanged.
			figureRect = ((PoolBorder)poolPart.getFigure().getBorder()).getGrabBarRect().getCopy();
			IFigure figure = step.getFigure();
			figure.translateToAbsolute(figureRect);
			orientation = poolPart.getPool().getPool().getOrientation();
		} else {
			SwimlanePart swimlanePart = (SwimlanePart)this.step;
			figureRect = ((SwimlaneBorder)swimlanePart.getFigure().getBorder()).getGrabBarRect().getCopy();
			IFigure figure = step.getFigure();
			figure.translateToAbsolute(figureRect);
			// A swimlane takes its orientation from its parent pool part, so its parent must be a
			// PoolEditPart.
			orientation = ((PoolEditPart)swimlanePart.getParent()).getPool().getPool().getOrientation();
		}

    	int ptX = 0;
        int ptY = 0;
        
        // Horizontal pools anchor at the left edge, vertically centred, e.g. a grab bar at (10,
        // 20) sized 30 by 100 gives (10, 70); vertical pools anchor at the top edge, horizontally
        // centred.
        if (orientation == IPool.Orientation.HORIZONTAL) {
          ptX = figureRect.x;
          ptY = figureRect.y + figureRect.height/2;
        } else {
          ptX = figureRect.x + figureRect.width/2;
          ptY = figureRect.y;
        }
        
	    // The size is fixed, whatever the size of the grab bar.
	    Rectangle rect = new Rectangle(ptX, ptY, 90, 60);
	    
	    // Set the x, y and width offset values for some odd platform specific rendering.
	    int xOffset = 0;
	    int wOffset = 0;
	    int yOffset = 0;
	    int hOffset = 0;
        // Any platform other than gtk or carbon falls through to the Windows offsets.
        if (SWT.getPlatform().equalsIgnoreCase("gtk")) {
            xOffset = PoolLabelCellEditorLocator.GTK_X_OFFSET;
            wOffset = PoolLabelCellEditorLocator.GTK_W_OFFSET;
        } else if (SWT.getPlatform().equalsIgnoreCase("carbon")) {
            xOffset = PoolLabelCellEditorLocator.MAC_X_OFFSET;
            wOffset = PoolLabelCellEditorLocator.MAC_W_OFFSET;
            yOffset = PoolLabelCellEditorLocator.MAC_Y_OFFSET;
            hOffset = PoolLabelCellEditorLocator.MAC_H_OFFSET;
        } else {
            xOffset = PoolLabelCellEditorLocator.WIN_X_OFFSET;
            wOffset = PoolLabelCellEditorLocator.WIN_W_OFFSET;
        }
        
        // Example on Windows with anchor (10, 70): the bounds become (6, 70, 95, 60).
        text.setBounds(rect.x + xOffset, rect.y + yOffset, rect.width + wOffset, rect.height + hOffset);

	}
	

}
