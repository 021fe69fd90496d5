package com.talrero.core.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the model objects that are kept as an XML file of their own. The subclass names the
 * root element and reads and writes its content; this class does the file and stream work.
 */
public abstract class XmlFile implements IXMLSerializable
{
    /**
     * Thrown when a file cannot be read or written as XML.
     */
    public static class XmlFileSerializationException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public XmlFileSerializationException()
        {
        }

        public XmlFileSerializationException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Thrown when the file to read is empty.
     */
    public static class EmptyXmlFileException extends XmlFileSerializationException
    {
        private static final long serialVersionUID = 1L;

        public EmptyXmlFileException()
        {
        }
    }

    public XmlFile()
    {
    }

    /**
     * The qualified name of the root element of the document.
     */
    protected abstract QName getXmlDocumentQName();

    /**
     * Called with non-null settings when reached through load or deserialize.
     */
    public abstract void readXML(Element element, IXMLSerializerInfo info);

    public abstract void writeXML(Element element, IXMLSerializerInfo info);

    /**
     * Whether the root element read from a document belongs to this object. By default its
     * namespace and local name must be those of getXmlDocumentQName().
     */
    protected boolean elementMatchesExpectedRootQName(Element element)
    {
        QName expected = getXmlDocumentQName();
        // No namespace counts as the empty string, which is what QName reports when it has none,
        // so a QName made from a local name alone matches.
        String ns = element.getNamespaceURI() == null ? "" : element.getNamespaceURI();
        return expected.getNamespaceURI().equals(ns) && expected.getLocalPart().equals(element.getLocalName());
    }

    /**
     * Reads this object from the file at the given path, with the default serializer settings.
     */
    public void load(String filePath) throws XmlFileSerializationException, FileNotFoundException
    {
        // A null info is replaced by fresh default settings in deserialize.
        load(filePath, null);
    }

    /**
     * Reads this object from the file at the given path.
     */
    public void load(String filePath, IXMLSerializerInfo info) throws XmlFileSerializationException, FileNotFoundException
    {
        // A missing file throws FileNotFoundException before anything is read.
        InputStream in = new FileInputStream(filePath);
        try
        {
            deserialize(in, info);
        }
        finally
        {
            // A failure to close is ignored so it cannot hide an exception from deserialize.
            try
            {
                in.close();
            }
            catch (IOException e) { }
        }
    }

    /**
     * Writes this object to the given file, with the default serializer settings.
     */
    public void save(File file)
    {
        save(file, null);
    }

    /**
     * Writes this object to the given file. A failure to write is raised as an unchecked
     * exception.
     */
    public void save(File file, IXMLSerializerInfo info)
    {
        try
        {
            // The file is opened, and so created or truncated, before the document is built, so a
            // failing writeXML leaves an empty file.
            serialize(new FileOutputStream(file), info);
        }
        catch (IOException e)
        {
            // A file that cannot be opened raises FileNotFoundException, an IOException, and ends
            // up here.
            throw new RuntimeException("cannot write " + file, e);
        }
        catch (XmlFileSerializationException e)
        {
            throw new RuntimeException("cannot write " + file, e);
        }
    }

    /**
     * Writes this object as an XML document to the stream, and closes the stream.
     */
    public void serialize(OutputStream out, IXMLSerializerInfo info) throws XmlFileSerializationException
    {
        // The whole document is built in memory before any byte is written.
        XmlUtils.writeDocToStream(out, createDocument(defaultInfo(info)));
    }

    /**
     * Reads this object from the XML document in the stream. A root element that does not belong
     * to this object is ignored.
     */
    public void deserialize(InputStream in, IXMLSerializerInfo info) throws XmlFileSerializationException
    {
        // Defaults are set here so that the reader and readXML always get settings.
        info = defaultInfo(info);
        Document doc = XmlUtils.readDocFromStream(in, info);
        Element root = doc.getDocumentElement();
        // A document of another kind leaves this object unchanged and raises nothing.
        if (root != null && elementMatchesExpectedRootQName(root))
            readXML(root, info);
    }

    private Document createDocument(IXMLSerializerInfo info) throws XmlFileSerializationException
    {
        QName qname = getXmlDocumentQName();
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            // A failed builder setup is wrapped in the checked serialization exception.
            throw new XmlFileSerializationException(e);
        }
        Element root = doc.createElementNS(qname.getNamespaceURI(), qname.getLocalPart());
        doc.appendChild(root);
        // The root is already in the document when the subclass writes into it.
        writeXML(root, info);
        return doc;
    }

    /**
     * A fresh default on each call, so settings and the updated flag are never shared between
     * loads.
     */
    private static IXMLSerializerInfo defaultInfo(IXMLSerializerInfo info)
    {
        return info != null ? info : new XMLSerializerInfo();
    }
}
