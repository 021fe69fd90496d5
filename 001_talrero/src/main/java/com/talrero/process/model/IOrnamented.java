/*
 * Lets an implementer hold a custom ornament as raw bytes, plus an ornament key string.
 */
package com.talrero.process.model;

public interface IOrnamented {

    public abstract void setCustomOrnamentBytes(byte[] customOrnamentBytes);

    public abstract byte[] getCustomOrnamentBytes();

    public abstract void setOrnamentKey(String ornamentKey);

    public abstract String getOrnamentKey();

}
