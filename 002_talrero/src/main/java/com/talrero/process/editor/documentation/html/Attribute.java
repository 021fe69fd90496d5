package com.talrero.process.editor.documentation.html;

public class Attribute {
	private String attribute = null;

	/**
	 * @return Returns the attribute.
	 */
	public String getAttribute() {
		return attribute;
	}
	/**
	 * @param v Value to assign to attribute.
	 */
	public void setAttribute(String v) { attribute = v; }

	String value = null;
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param v Value to assign to value.
	 */
	public void setValue(String v) { value = v; }

	public Attribute() {
		attribute = null;
		value = null;
	}

	public Attribute(String attr) {
		this();
		attribute = attr;
	}

	public Attribute(String attr, String value) {
		this(attr);
		this.value = value;
	}

	/**
	 * An unset attribute renders as empty text; a null value renders the bare name, otherwise
	 * name="value" with no escaping of quotes inside the value.
	 */
	public String toString() {
		if (attribute == null) return "";
		if (value != null) return attribute + "=\"" + value + "\"";
		else return attribute;
	}
}
