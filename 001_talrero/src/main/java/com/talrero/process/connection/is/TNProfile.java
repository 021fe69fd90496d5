/*
 * Holds per-field definitions of a profile as a name-keyed map of Vectors, plus two static helpers
 * for profile text. getBIType turns a profile datatype name into a FieldTypeConstants code, and
 * getValidValues splits a pipe-delimited list of allowed values. Callers fill the map with
 * addFieldInfo and then read it by name or list all names.
 */
package com.talrero.process.connection.is;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class TNProfile {

	public static final String PROFFLD_DATATYPE_STRING = "String";
	public static final String PROFFLD_DATATYPE_FIXED = "Fixed";
	public static final String PROFFLD_DATATYPE_BINARY = "Binary";
	public static final String PROFFLD_DATATYPE_INT = "Integer";
	public static final String PROFFLD_DATATYPE_SHORT = "SmallInt";
	public static final String PROFFLD_DATATYPE_LONG = "LongInt";
	public static final String PROFFLD_DATATYPE_CHAR = "Char";
	public static final String PROFFLD_DATATYPE_FLOAT = "Float";
	public static final String PROFFLD_DATATYPE_BOOLEAN = "Boolean";

	/**
	 * Each Vector is read by position in ServerDoc: index 0 the field ID, 1 a Short type code, 2 a
	 * Vector of allowed values or null. Adding the same name again replaces the earlier entry.
	 */
	private HashMap _fieldInfo = new HashMap();

	/**
	 * @param fieldName -
	 *            field name
	 * @return field definition
	 */
	public Vector getFieldInfo(String fieldName) {
		// Returns null for a name never added.
		return (Vector) _fieldInfo.get(fieldName);
	}

	/**
	 * @param fieldName -
	 *            field name
	 * @param fieldInfo -
	 *            field definition
	 */
	public void addFieldInfo(String fieldName, Vector fieldInfo) {
		_fieldInfo.put(fieldName, fieldInfo);
	}

	/**
	 * @return returns array of fields names
	 */
	public String[] getNames() {
		// Order follows HashMap iteration and is unspecified; an empty profile gives an empty
		// array.
		return (String[]) (_fieldInfo.keySet().toArray(new String[0]));
	}

	/**
	 * @param type -
	 *            from Profile specification
	 * @return type code of the field
	 */
	public static short getBIType(String type) {
		// Names match case-sensitively; Fixed, Binary, Char and any other string fall through to
		// TYPE_UNKNOWN, and a null type throws NullPointerException.
		if (type.equals(PROFFLD_DATATYPE_STRING))
			return FieldTypeConstants.TYPE_STRING;
		else if (type.equals(PROFFLD_DATATYPE_INT))
			return FieldTypeConstants.TYPE_INT;
		else if (type.equals(PROFFLD_DATATYPE_SHORT))
			return FieldTypeConstants.TYPE_SHORT;
		else if (type.equals(PROFFLD_DATATYPE_LONG))
			return FieldTypeConstants.TYPE_LONG;
		else if (type.equals(PROFFLD_DATATYPE_FLOAT))
			return FieldTypeConstants.TYPE_FLOAT;
		else if (type.equals(PROFFLD_DATATYPE_BOOLEAN))
			return FieldTypeConstants.TYPE_BOOLEAN;
		else
			return FieldTypeConstants.TYPE_UNKNOWN;
	}

	/**
	 * @param validValues -
	 *            String from profile to be parsed
	 * @return vector of allowed values
	 */
	public static Vector getValidValues(String validValues) {
		if (validValues == null)
			return null;
		StringBuffer buffer = new StringBuffer(validValues);
		// Each "|~~|" collapses to one "|"; validValues is reassigned from the buffer after every
		// replace so the next index is taken from the updated text. Example: "A|~~|B|C" becomes
		// "A|B|C", giving [A, B, C].
		int i = validValues.indexOf("|~~|");
		while (i != -1) {
			validValues = (buffer.replace(i, i + 4, "|").toString());
			i = validValues.indexOf("|~~|");
		}
		Vector vec = new Vector();
		// StringTokenizer drops empty tokens, so "A||B" gives [A, B].
		StringTokenizer tokens = new StringTokenizer(validValues, "|");
		while (tokens.hasMoreTokens()) {
			vec.addElement(tokens.nextToken());
		}
		return vec;
	}
}
