/*
 * A named part with a QName type, a Java flag and an int dimension, each read and written through
 * its own getter and setter.
 */
package com.talrero.process.model;

import javax.xml.namespace.QName;

public interface IPart {

    public abstract String getName();

    public abstract void setName(String name);

    public abstract void setType(QName type);

    public abstract QName getType();

    public abstract boolean isJava();

    public abstract void setIsJava(boolean value);

    public abstract int getDimension();

    public abstract void setDimension(int dimension);

}
