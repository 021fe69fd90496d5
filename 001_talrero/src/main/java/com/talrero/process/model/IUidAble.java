/*
 * Gives an object an IUid, either set directly or drawn from an IUidGenerator.
 */
package com.talrero.process.model;

public interface IUidAble {
    public IUid getUid();

    public void setUid(IUidGenerator gen);

    public void setUid(IUid aUid);
}
