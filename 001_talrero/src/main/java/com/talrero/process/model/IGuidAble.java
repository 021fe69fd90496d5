package com.talrero.process.model;

/**
 * Objects identified by a string Guid.
 */
public interface IGuidAble {
    
    /**
     * Sets the ID (Guid) of this object.
     * 
     * @param id
     *            the ID of this object
     */
    public void setID(String id);

    /**
     * Returns the ID (Guid) of this object.
     * 
     * @return the ID of this object
     */
    public String getID();
}
