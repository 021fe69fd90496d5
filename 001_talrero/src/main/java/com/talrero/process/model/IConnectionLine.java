package com.talrero.process.model;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXmlColor;

import java.util.List;

/**
 * Link between two steps. The source and target are narrowed to IStep.
 */
public interface IConnectionLine extends ILink {

	@Override
	public IStep getSource();

	@Override
	public IStep getTarget();

	@Override
	public Object getSourceTerminal();

	@Override
	public Object getTargetTerminal();

	@Override
	public void setSourceTerminal(Object terminal);

	@Override
	public void setTargetTerminal(Object terminal);

	/**
	 * Coordinates are ints. The getters return them as Point.
	 */
	public void setSourceLocation(int x, int y);

	public void setTargetLocation(int x, int y);

	public Point getSourceLocation();

	public Point getTargetLocation();

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String text);

	
		/**
		 * Line shape (aka. "Arrow shape").
		 * @return lineShape
		 */
		public Object getLineShape();
		/**
		 * Line shape (aka. "Arrow shape").
		 * @param lineShape
		 */
		public void setLineShape(Object lineShape);

		/**
		 * Colour, set per line.
		 */
		public IXmlColor getColor();
		public void setColor(IXmlColor color);
		
		public String getSourceLabel();
		/**
		 * Labels are read-only here; this interface has no setters for them.
		 */
		public String getTargetLabel();
	

    /**
     * 
     * <p>
     * Represents the way a Connection Line is rendered.
     * 
     */
    public enum LineShape
    {
        /**
         * Straight style.
         */
        STRAIGHT,
        /**
         * Curve Style.
         */
        CURVE,
        /**
         * Bendpoint style.
         */
        BENDPOINT; 
                
        /**
         * All the styles are returned as String objects. 
         * 
         * @return name of current LineShape
         */
        public String displayName()
        {
        	// The default branch returns an empty string. It is not reachable while the switch
        	// covers every constant.
        	switch (this) {
			case STRAIGHT:
				return Messages.getString("IConnectionLine.LineShape.straight"); //$NON-NLS-1$
			case CURVE:
				return Messages.getString("IConnectionLine.LineShape.curve"); //$NON-NLS-1$
			case BENDPOINT:
				return Messages.getString("IConnectionLine.LineShape.bendpoint"); //$NON-NLS-1$
			default:
				return ""; //$NON-NLS-1$
        	}
        }

        /**
         * The order is CURVE, STRAIGHT, BENDPOINT, which is not the declaration order. Use the
         * names, not ordinal(), to index into this array.
         */
        public static String[] stringArray() {
        	return new String[]{
        		CURVE.displayName(),
        		STRAIGHT.displayName(),
        		BENDPOINT.displayName()};
        }
    }

    /**
     * Inserts a bendpoint at the given index.
     * @param index the index in the bendpoint list.
     * @param location the bendpoint to insert.
     */
    public void insertBendpoint(int index, ConnectionBendpoint location);

    /**
     * Deletes the bendpoint.
     * @param index the index of the bendpoint.
     */
    public void removeBendpoint(int index);

    /**
     * Sets this connection's bendpoint identified by the index value.
     *
     * @param index the index in the bendpoint list.
     * @param bendpoint the Point object that represents the bendpoint at this index.
     */
    public void setBendpoint(int index, ConnectionBendpoint bendpoint);

    /**
     * Returns the list of bendpoints for this process connection.
     * @return a List of bendpoints.
     */
    public List<ConnectionBendpoint> getBendpoints();

    /**
     * Sets the list of bendpoints for this process connection.
     * @param bendpoints a List of bendpoints.
     */
    public void setBendpoints(List<ConnectionBendpoint> bendpoints);

    /**
     * Gets the layout of the label of the ConnectionLine
     * @return the labelLayout object
     */
    public ILabelLayout getLabelLayout();

    /**
     * Sets the label layout associated with the ConnectionLine
     * @param labelLayout the labelLayout to set
     */
    public void setLabelLayout(ILabelLayout labelLayout);


}
