package com.talrero.process.model;

import com.talrero.core.xml.IXMLSerializable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * KPI dimension with listeners held through weak references, so a listener that is no longer
 * strongly held elsewhere can drop out without being removed.
 */
public interface IKPIDimension extends IXMLSerializable {
    /**
     * Returns the dimensions name.
     * 
     * @return the dimensions name.
     */
    String getName();

    /**
     * Sets the dimensions name.
     * 
     * @param name
     *            the dimensions name.
     */
    void setName(String name);

    /**
     * Adds an IKPIDimensionListener to this IKPIDimension.
     * 
     * @param listener
     *            The IKPIDimensionListener to add.
     */
    void addKPIDimensionListener(IKPIDimensionListener listener);

    /**
     * Returns a List of all IKPIDimensionListeners for this IKPIDimension.
     * 
     * @return a List of all IKPIDimensionListeners for this IKPIDimension. The
     *         List is a copy! Modifying it will not change the IKPIDimension.
     */
    List<WeakReference<IKPIDimensionListener>> getKPIDimensionListeners();

    /**
     * Removes a IKPIDimensionListener for this IKPIDimension.
     * 
     * @param listener
     *            The IKPIDimensionListener to remove.
     */
    void removeKPIDimensionListener(IKPIDimensionListener listener);
}
