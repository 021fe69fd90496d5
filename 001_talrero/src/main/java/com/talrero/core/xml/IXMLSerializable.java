package com.talrero.core.xml;

import org.w3c.dom.Element;

/**
 * A model object that reads itself from, and writes itself into, a DOM element.
 */
public interface IXMLSerializable
{
    /**
     * Reads into this object what writeXML put into an element.
     */
    void readXML(Element element, IXMLSerializerInfo info);

    void writeXML(Element element, IXMLSerializerInfo info);
}
