package com.talrero.process.editor.documentation.html;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An HTML element: its name, its Attributes and, in order, its content, where each item is a
 * nested Tag or a piece of text written as is. A closed tag has no content and is written as
 * one empty-element tag, for example {@code <meta content="x"/>}.
 */
public class Tag extends LinkedList {
	private static final long serialVersionUID = 2486624736126475104L;

	private String name;
	private Attributes attributes;
	/**
	 * When true, the content is ignored and the tag is written as an empty-element tag.
	 */
	private boolean close = false;

	public Tag(String name) {
		super();
		this.name = name;
		this.attributes = new Attributes();
	}

	/**
	 * @param attr attributes in the form a b=c d="e f", parsed by Attributes
	 */
	public Tag(String name, String attr) throws IllegalArgumentException {
		// Throws IllegalArgumentException when Attributes cannot parse the string.
		super();
		this.name = name;
		this.attributes = new Attributes(attr);
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	/**
	 * For example a td with the attribute class="key" holding the text "Name" gives
	 * {@code <td class="key">Name</td>} followed by a line break.
	 */
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append('<').append(name).append(attributes.toString());
		if (close) {
			// A closed tag writes none of its content, even if items were added.
			out.append("/>\n");
			return out.toString();
		}
		out.append('>');
		Iterator iterator = this.iterator();
		while (iterator.hasNext()) {
			// Each item is written with its own toString. A nested Tag therefore ends with its own
			// line break.
			out.append(iterator.next().toString());
		}
		// Every tag, open or closed, ends with a line break.
		out.append("</").append(name).append(">\n");
		return out.toString();
	}
}
