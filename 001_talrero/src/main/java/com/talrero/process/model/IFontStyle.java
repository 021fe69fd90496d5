/*
 * Describes a label font: family, integer size, bold and italic flags, and a colour. The font also
 * fires property changes and serializes to XML through its parent interfaces. clone is narrowed to
 * return IFontStyle, so copies need no cast.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXmlColor;

public interface IFontStyle extends IPropertyChanger, IXMLSerializable {

    public abstract void setFontFamily(String fontFamily);

    public abstract String getFontFamily();

    public abstract void setFontSize(int fontSize);

    public abstract int getFontSize();

    public abstract boolean isBoldFont();

    public abstract void setIsBoldFont(boolean isBoldFont);

    public abstract boolean isItalicFont();

    public abstract void setIsItalicFont(boolean isItalicFont);

    public abstract IXmlColor getFontColor();

    /**
     * The colour is written as three separate ints but read back as one IXmlColor.
     */
    public abstract void setFontColor(int r, int g, int b);

    public abstract IFontStyle clone();

}
