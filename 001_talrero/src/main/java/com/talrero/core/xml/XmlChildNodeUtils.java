package com.talrero.core.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers to find the child nodes of an element.
 */
public class XmlChildNodeUtils
{
    /**
     * Thrown when an expected child is not there.
     */
    public static class ParseException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public ParseException(String message)
        {
            super(message);
        }
    }

    /**
     * Returns the first child element of the given namespace and local name.
     *
     * @throws ParseException when the element has no such child.
     */
    public static Node getChildNamed(Element parent, String namespaceUri, String localName) throws ParseException
    {
        // Only direct children are searched, in document order; text and comment nodes are
        // skipped.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // A null namespace matches only children without one; getLocalName is null for nodes
            // made without namespaces, so such nodes never match.
            if (child.getNodeType() == Node.ELEMENT_NODE
                && localName.equals(child.getLocalName())
                && (namespaceUri == null ? child.getNamespaceURI() == null : namespaceUri.equals(child.getNamespaceURI())))
                return child;
        }
        // A missing child is an error, never a null return.
        throw new ParseException("no child " + XmlUtils.makeQName(namespaceUri, localName) + " in " + parent.getNodeName());
    }
}
