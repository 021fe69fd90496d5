package com.talrero.sc.eclipse.graph.rulers;

import org.eclipse.gef.rulers.RulerProvider;

/**
 * Model of a ruler beside the canvas: horizontal (along the top) or vertical (along the left
 * side), with the unit it is marked in.
 */
public class DefaultRuler {

	private final boolean horizontal;
	/**
	 * Starts in pixels until setUnit is called.
	 */
	private int unit = RulerProvider.UNIT_PIXELS;

	public DefaultRuler(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
