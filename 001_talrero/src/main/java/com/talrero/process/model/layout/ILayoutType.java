/*
 * Integer codes for layout orientation and alignment, with grid spacing and default node size.
 */
package com.talrero.process.model.layout;

public interface ILayoutType {

	public static final int ORIENT_HORIZONTAL = 0;
	public static final int ORIENT_VERTICAL = 1;
	
	/**
	 * Alignment codes reuse 0 and 1 from the orientation codes, so compare each value only within
	 * its own group.
	 */
	public static final int ALIGN_RIGHT = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_TOP = 3;
	public static final int ALIGN_BOTTOM = 4;
	
	public static final int GRID_SIZE = 100;
	
	public static final int DEFAULT_WIDTH = 40;
	public static final int DEFAULT_HEIGHT = 40;
	

}
