package com.talrero.process.model;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.IXMLSerializable;

import java.beans.PropertyChangeListener;

/**
 * The {@link ILabelLayout} extends the {@link INode} Interface. In addition a
 * {@link ILabelLayout} has its own text model. The text model may have references
 * to other Elements of the model. Text can change in position, text size and style.
 * 
 * 
 */
public interface ILabelLayout extends ILayout, INode, IXMLSerializable,
        PropertyChangeListener {

    /**
     * Changes the current text model to the given <code>textModel</code>.
     * Previously existing references are kept.
     * 
     * @param textModel
     *            The new text model to use. Must not be <code>null</code>.
     */
    void setTextModel(Object textModel);

    /**
     * Returns this labels text model.
     * 
     * @return The text model, an instance like a String, ...
     */
    Object getTextModel();

    /**
     * Return the font style definitions currently set for this label.
     * 
     * @return This labels font style.
     * 
     */
    IFontStyle getFontStyle();

    /**
     * Set this label's font style.
     * 
     * @param fontStyle
     *            the font style to use.
     */
    void setFontStyle(IFontStyle fontStyle);

    /**
     * Whether the current location is the default location of this label, or
     * not. Setting the location (changing it) will automatically set the
     * {@link #isDefaultLocation()} property to <code>false</code>.
     * 
     * @return <code>true</code> only if this label is at its default
     *         location. <code>false</code> otherwise.
     */
    boolean isDefaultLocation();

    /**
     * Use this to tell this {@link ILabelLayout} if it is positioned at its
     * default position (well known within the model) or not. Use
     * <code>true</code> to tell that this label to be at its default position,
     * <code>false</code> to tell this label to use a custom location.
     * 
     * @param defaultLocation
     *            If <code>true</code>, this label shall be positioned at its
     *            default location, as defined and known to the model. If
     *            <code>false</code>, a custom location shall be set.
     */
    void setIsDefaultLocation(boolean defaultLocation);

    /**
     * Sets the location on this label.
     * 
     * @param point The point to set for the location of this label.
     * @param isDefault Whether this location is the default location for this label
     *          or an custom location.
     */
	void setLocation(Point point, boolean isDefault);

}
