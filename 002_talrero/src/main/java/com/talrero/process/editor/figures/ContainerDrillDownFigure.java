/*
 * Figure whose add override prints each child to standard output and appends it last with a null
 * constraint, ignoring the given constraint and index.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;

public class ContainerDrillDownFigure extends Figure {

	public ContainerDrillDownFigure() {
		super();
	}

	@Override
	public void add(IFigure figure, Object constraint, int index) {
		System.out.println("ContainerDrillDownFigure add figure: " + figure);

		super.add(figure, null, -1);

	}
}
