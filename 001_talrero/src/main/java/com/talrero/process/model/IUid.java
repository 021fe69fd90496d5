package com.talrero.process.model;

/**
 * Wraps a uid string. toString returns that value.
 */
public interface IUid {

    public void setValue(String uidValue);

    public String getValue();

    // Convenience method - wraps a Object.toString on
    // Value
    public String toString();

}
