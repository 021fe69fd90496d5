/*
 * Draws a diamond marker at the start of a transition: the IF_CONDITION outline, rotated and
 * scaled by PolygonDecoration, is filled white and outlined in the figure's colours.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

/**
 * This class is used to draw the condition decoration at the start of a transition
 * 
 *
 */
public class TransitionConditionDecorationPolyline extends PolygonDecoration {
	public static final PointList IF_CONDITION = new PointList();
	public static final PointList ELSE_CONDITION = new PointList();

	static {
		IF_CONDITION.addPoint(0, 0);
		IF_CONDITION.addPoint(-1, 1);
		IF_CONDITION.addPoint(-2, 0);
		IF_CONDITION.addPoint(-1, -1);
				
		ELSE_CONDITION.addPoint(1, 2);
		ELSE_CONDITION.addPoint(-1, -2);
		
	}
	static final Color fillColor =  ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_WHITE");
	
	/**
	 * Condition decoration constructor
	 */
	public TransitionConditionDecorationPolyline() {
		super();
		setFill(true);
		// Template x is multiplied by 7 and y by 3, so the diamond spans 14 pixels along the line
		// (x from 0 to -2) and 6 across (y from -1 to 1).
		setScale(7.0, 3.0);
		setTemplate(IF_CONDITION);
	}

	@Override
	public Color getLocalBackgroundColor() {
		// With no local background set, the foreground colour is used instead, so outlineShape
		// never sets a null background.
		if(super.getLocalBackgroundColor() == null) {
			return this.getForegroundColor();
		}
		return super.getLocalBackgroundColor();
	}

	@Override
	protected void fillShape(Graphics g) {
		// The fill colour is the shared white from the plugin's colour registry, whatever the
		// figure's own background is.
		g.setBackgroundColor(fillColor);
		g.fillPolygon(getPoints());		
	}

	@Override
	protected void outlineShape(Graphics g) {
		g.setBackgroundColor(this.getLocalBackgroundColor());		
		g.drawPolygon(getPoints());		
	}
}
