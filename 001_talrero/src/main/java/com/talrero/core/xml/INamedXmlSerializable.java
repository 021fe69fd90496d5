package com.talrero.core.xml;

/**
 * An XML serializable object that names the element it is written as.
 */
public interface INamedXmlSerializable extends IXMLSerializable
{
    /**
     * The element name this object is written under when saved.
     */
    INCName getPreferredXmlElementName();
}
