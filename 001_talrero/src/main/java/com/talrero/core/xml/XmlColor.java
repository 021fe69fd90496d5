/*
 * Mutable RGB holder; the constructor and setters store components exactly as given and do not
 * clamp them, so keeping each in 0..255 is left to the callers.
 */
package com.talrero.core.xml;

/**
 * An RGB color, each component 0..255.
 */
public class XmlColor implements IXmlColor
{
    private int r;
    private int g;
    private int b;

    public XmlColor(int r, int g, int b)
    {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR()
    {
        return r;
    }

    public int getG()
    {
        return g;
    }

    public int getB()
    {
        return b;
    }

    public void setR(int r)
    {
        this.r = r;
    }

    public void setG(int g)
    {
        this.g = g;
    }

    public void setB(int b)
    {
        this.b = b;
    }
}
