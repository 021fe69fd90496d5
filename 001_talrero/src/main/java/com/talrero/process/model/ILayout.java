package com.talrero.process.model;

import com.softwareag.process.common.model.DefaultGuide;
import com.talrero.core.xml.IXmlColor;

/**
 * A {@link ILayout} defines elements in the diagram model for visualization.
 * 
 * 
 */
public interface ILayout extends ILocatable {

    /**
     * Returns the defined {@link IXmlColor} of this instance.
     * 
     * @return the color
     */
    IXmlColor getColor();

    /**
     * Sets the defined {@link IXmlColor} of this instance.
     * 
     * @param color
     *            The {@link IXmlColor} to define for this instance.
     */
    void setColor(IXmlColor color);

    /**
     * Return the horizontal guide currently set for this element, if any.
     * 
     * @return <code>null</code> if no guide is used, the {@link DefaultGuide} 
     *          otherwise.
     */
    DefaultGuide getHorizontalGuide();

    /**
     * Return the vertical guide currently set for this element, if any.
     * 
     * @return <code>null</code> if no guide is used, the {@link DefaultGuide} 
     *          otherwise.
     */
    DefaultGuide getVerticalGuide();

    /**
     * Sets the {@link DefaultGuide} to use with this element horizontally. 
     * 
     * @param guide
     *            Is allowed to be <code>null</code> to remove the horizontal guide.
     */
    void setHorizontalGuide(DefaultGuide guide);

    /**
     * Sets the {@link DefaultGuide} to use with this element vertically.
     * 
     * @param guide
     *            Is allowed to be <code>null</code> to remove the vertical guide.
     */
    void setVerticalGuide(DefaultGuide guide);

}
