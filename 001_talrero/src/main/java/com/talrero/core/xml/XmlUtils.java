package com.talrero.core.xml;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.XmlFile.EmptyXmlFileException;
import com.talrero.core.xml.XmlFile.XmlFileSerializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class containing static helper methods for dealing with Xml.
 */
public class XmlUtils 
{
    /**
     * Adds an attribute to an element only if the attribute is both non-null
     * and non-empty.
     * 
     * @param element The element to add to.
     * @param attributeName The name of the attribute to add.
     * @param attributeValue The value of the attribute.
     */
    public static void addAttributeIfNonNullAndNonEmpty(Element element, String attributeName, Object attributeValue)
    {
        // Only add an attribute if the value isn't NULL and isn't empty
        if( (attributeValue != null) && (StringUtils.neitherNullNorEmpty(attributeValue.toString())) )
            addAttribute(element, attributeName, attributeValue);
    }

    /**
     * Adds an attribute to an element of the specified name and value so long
     * as the value is non-null.
     * 
     * @param element The element to add to.
     * @param attributeName The name of the attribute to add.
     * @param attributeValue The value of the attribute.
     */
    public static void addAttributeIfNonNull(Element element, String attributeName, Object attributeValue)
    {
        if (attributeValue != null)
            addAttribute(element, attributeName, attributeValue);
    }

    /**
     * Adds an attribute to an element, handling the case of null values by
     * making them empty string.
     * 
     * @param element The element to add to.
     * @param attributeName The name of the attribute to add.
     * @param attributeValue The value of the attribute.
     */
    public static void addAttribute(Element element, String attributeName, Object attributeValue)
    {
        // The attribute is created from the element's owner document, so the element must already
        // belong to a document; a detached element with no owner document fails here.
        Attr attr = element.getOwnerDocument().createAttribute(attributeName);
        String attributeString;

        // A null value becomes an empty attribute rather than being skipped, unlike the two
        // conditional variants above.
        if (attributeValue != null)
            attributeString = attributeValue.toString();
        else
            attributeString = "";

        attr.setValue(attributeString);
        // setAttributeNode replaces any existing attribute of the same name, so calling this twice
        // keeps only the last value.
        element.setAttributeNode(attr);
    }

    /**
     * Creates a qualified name from the given NS URI and name.
     * 
     * @param namespaceUri
     *            The namespace URI to combine with the given name.
     * @param localName
     *            The local part of the QName.
     * 
     * @return A string in the qualified name form: namespaceUri:localName.
     */
    public static String makeQName(String namespaceUri, String localName) 
    {
        // Null and empty namespaces are treated alike, so ("", "a") and (null, "a") both give "a",
        // while ("urn:x", "a") gives "urn:x:a".
        boolean localNs = (namespaceUri == null || namespaceUri.equals(""));
        return localNs ? localName : namespaceUri + ":" + localName;
    }

    /**
     * Tests an INCName to see if it is null or has no value
     * @param str
     * @return
     */
    public static boolean isEmpty(INCName str)
    {
        return (str == null
             || str.getValue() == null
             || str.getValue().length() == 0);
    }

    /**
     * Tests if a QName is null or has a NULL or empty namespace.
     * @param str
     * @return
     */
    public static boolean isEmpty(QName str)
    {
        // True when either the namespace or the local part is missing, so a QName with only a
        // local part still counts as empty.
        return (str == null
             || str.getNamespaceURI() == null
             || str.getNamespaceURI().length() == 0)
            || (str.getLocalPart() == null  || str.getLocalPart().length() == 0);
    }

    /**
     * Tests an INCName to see if it ha any value
     * @param str
     * @return
     */
    public static boolean isNotEmpty(INCName str)
    {
        return (str != null
             && str.getValue() != null
             && str.getValue().length() > 0);
    }

    /**
     * Tests if a QName has a non-NULL non-empty namespace.
     * @param str
     * @return
     */
    public static boolean isNotEmpty(QName str)
    {
        // Exact negation of isEmpty(QName): both namespace and local part must be present.
        return (str != null 
             && str.getNamespaceURI() != null 
             && str.getNamespaceURI().length() > 0)
             && (str.getLocalPart() != null  && str.getLocalPart().length() > 0);
    }
    
    /**
     * Returns the value of an attribute as an int.
     * 
     * @param element Element to read.
     * @param attribute Name of the attribute to read.
     * @param defaultValue Value to return if no attribute found, or it was not able to be converted to an int.
     * @return Int value of the attribute.
     */
    public static int getIntAttribute( Element element, String attribute, int defaultValue )
    {
        // getAttribute returns an empty string for a missing attribute, which fails to parse and
        // so yields the default.
        String stringValue = element.getAttribute( attribute );
        try
        {
            return Integer.parseInt( stringValue );
        }
        // It's possible that the String value is not a valid value, ignore and return default.
        catch( NumberFormatException nfe )
        {
            return defaultValue;
        }
    }

    /**
     * Returns the value of an attribute as an Boolean.
     * 
     * @param element Element to read.
     * @param attribute Name of the attribute to read.
     * @param defaultValue Value to return if no attribute found, or it was not able to be converted to an Boolean.
     * @return Boolean value of the attribute.
     */
    public static boolean getBooleanAttribute( Element element, String attribute, boolean defaultValue )
    {
        String stringValue = element.getAttribute( attribute );

        // A missing attribute reads as an empty string and is mapped to the default here; any
        // other text that is not "true" (case-insensitive) parses as false, not as the default.
        if (("").equals(stringValue))
            return defaultValue;
        
        // It's possible that the String value is not a valid value, ignore and return default.
        try
        {
            return Boolean.parseBoolean( stringValue );
        }
        catch( Exception e )
        {
            return defaultValue;
        }
    }

    /**
     * Returns the value of an attribute as a long.
     * 
     * @param element Element to read.
     * @param attribute Name of the attribute to read.
     * @param defaultValue Value to return if no attribute found, or it was not able to be converted to an long.
     * @return long value of the attribute.
     */
    public static long getLongAttribute( Element element, String attribute, long defaultValue )
    {
        String stringValue = element.getAttribute( attribute );
        try
        {
            return Long.parseLong( stringValue );
        }
        // It's possible that the String value is not a valid value, ignore and return default.
        catch( NumberFormatException nfe )
        {
            return defaultValue;
        }
    }

    /**
     * Returns the value of an attribute as a double.
     * 
     * @param element Element to read.
     * @param attribute Name of the attribute to read.
     * @param defaultValue Value to return if no attribute found, or it was not able to be converted to an double.
     * @return double value of the attribute.
     */
    public static double getDoubleAttribute( Element element, String attribute, double defaultValue )
    {
        // Text such as "NaN" or "Infinity" parses successfully and is returned instead of the
        // default.
        String stringValue = element.getAttribute( attribute );
        try
        {
            return Double.parseDouble( stringValue );
        }
        // It's possible that the String value is not a valid value, ignore and return default.
        catch( NumberFormatException nfe )
        {
            return defaultValue;
        }
    }

    /**
     * Writes the data contained in the given <code>Document</code> as XML
     * to the given <code>OutputStream</code>.
     * @param doc
     * @throws XmlFileSerializationException
     */
    public static void writeDocToStream(OutputStream outputStream, Document doc) throws XmlFileSerializationException
    {
        OutputStreamWriter bwriter = null;
    
        try
        {
            // serialize schema XML document
            bwriter = new OutputStreamWriter(outputStream, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
            throw new XmlFileSerializationException(e1);
        }
    
        OutputFormat format = new OutputFormat(doc);
        format.setLineWidth(80);
        format.setIndenting(true);
        format.setIndent(2);
    
        // Output goes through the writer, not straight to the stream, so the writer's buffered
        // bytes must reach the stream before it is closed.
        XMLSerializer output = new XMLSerializer(bwriter, format);
        output.setNamespaces(true);
    
        try
        {
            output.serialize(doc);
        }
        catch (IOException e)
        {
            // A serialization IOException is printed and passed on to the caller.
            e.printStackTrace();
            throw new XmlFileSerializationException(e);
        }
        finally
        {
            // This runs on success and on failure, and it always closes the caller's stream.
            try
            {
                outputStream.flush();
                output.endDocument();
                outputStream.close();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the data contained in the given <code>Document</code> as XML
     * to an xml string.
     * @param doc
     * @return
     * @throws XmlFileSerializationException
     */
    public static String writeDocToXmlString(Document doc) throws XmlFileSerializationException
    {
        String xmlString = null;
    
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Only indentation is requested; the encoding and XML declaration follow the
            // transformer's defaults.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            xmlString = result.getWriter().toString();
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            throw new XmlFileSerializationException(e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            e.printStackTrace();
            // The error's wrapped exception may be null, in which case no cause is attached.
            throw new XmlFileSerializationException(e.getException());
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
            throw new XmlFileSerializationException(e);
        }
    
        return xmlString;
    }

    /**
     * Reads in the data contained in the specified <code>InputStream</code>
     * representation of an xml document.  If it is determined that the
     * stream is empty, then an <code>EmptyXmlFileException</code> is thrown
     * instead.
     * 
     * @param inputStream
     * @param loadInfo
     * @return
     * @throws XmlFileSerializationException
     */
    public static Document readDocFromStream(InputStream inputStream, IXMLSerializerInfo loadInfo) throws XmlFileSerializationException
    {
        Document doc = null;
    
        DOMParser domParser = new DOMParser();
        InputStreamReader isr = null;
    
        try
        {
            isr = new InputStreamReader(inputStream, "UTF-8");
            // ready() only reports whether data can be read without blocking, so a stream that is
            // slow to deliver its first bytes is also reported as empty.
            if (isr.ready())
            {
                // Do not resolve external entities or load external DTDs
                domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                domParser.parse(new InputSource(isr));
                doc = domParser.getDocument();
            }
            else
                throw new EmptyXmlFileException();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            // The parse or read failure is printed but not passed on as the cause.
            throw new XmlFileSerializationException();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new XmlFileSerializationException();
        }
        finally
        {
            try
            {
                // isr is always assigned before this point, because the UTF-8 reader is created
                // first in the try block.
                isr.close();
            }
            catch (IOException e) { }
        }

        return doc;
    }

    /**
     * @param xmlString
     * @param loadInfo 
     * @return
     * @throws XmlFileSerializationException
     */
    public static Document readDocFromXmlString(String xmlString, IXMLSerializerInfo loadInfo) throws XmlFileSerializationException
    {
        try
        {
            // The string is encoded as UTF-8 to match the decoding in readDocFromStream; an empty
            // string therefore raises EmptyXmlFileException.
            InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            // loadInfo is only passed through to readDocFromStream.
            Document doc = readDocFromStream(is, loadInfo);
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                // ignore
            }
            return doc;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            throw new XmlFileSerializationException(e);
        }
    }
}
