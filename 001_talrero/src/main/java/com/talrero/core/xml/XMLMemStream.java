package com.talrero.core.xml;

import com.talrero.exceptions.WmException;

import java.io.ByteArrayOutputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the model objects that are kept as an XML document in memory (for example in a
 * database column) instead of a file.
 */
public abstract class XMLMemStream
{
    /**
     * The qualified name of the root element of the document.
     */
    protected abstract QName getXmlDocumentQName();

    /**
     * Fills the root element that save has created.
     */
    public abstract void writeXML(Element element) throws WmException;

    /**
     * Writes this object as a UTF-8 XML document into the given stream and returns it; returns
     * null when the object cannot be written.
     */
    public ByteArrayOutputStream save(ByteArrayOutputStream out)
    {
        // Any failure, including one in writeXML, is printed and returned as null, so callers must
        // check the result for null.
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().newDocument();
            QName qname = getXmlDocumentQName();
            // The root takes the namespace and local name of the qualified name; its prefix is not
            // used.
            Element root = doc.createElementNS(qname.getNamespaceURI(), qname.getLocalPart());
            doc.appendChild(root);
            writeXML(root);
            XmlUtils.writeDocToStream(out, doc);
            return out;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
