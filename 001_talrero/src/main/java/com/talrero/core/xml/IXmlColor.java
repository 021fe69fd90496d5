package com.talrero.core.xml;

/**
 * An RGB color as stored in the model XML.
 */
public interface IXmlColor
{
    /**
     * Components are plain ints; this interface enforces no range.
     */
    int getR();

    int getG();

    int getB();

    void setR(int r);

    void setG(int g);

    void setB(int b);
}
