/*
 * Maps field type names to the type QNames in WmISTypes, so a field can be typed as a string,
 * date, integer, double or boolean. getType asks two lazily filled lists first, then compares the
 * name against the number, decimal, currency, percent and check box constants. It returns null for
 * names it does not know, including AUTO, FORMULA and ROLLUP_SUMMARY.
 */
package com.talrero.process.editor.agileapps;

import com.talrero.process.connection.is.WmISTypes;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * List of field type objects 
 *
 */
public class FieldTypeConstants {
	// strings
	public static final String AUTO_NUMBER = "AUTO";
	public static final String CHECK_BOX = "BOOLEAN";
	public static final String CURRENCY = "CURRENCY";
	public static final String DEP_PICK_LIST = "DEPENDENT_PICK_LIST";
	public static final String EMAIL = "LEAD_EMAIL";
	public static final String EXT_LOOKUP = "EXTERNAL_LOOKUP";
	public static final String FILE_FIELD = "FILE_FIELD";
	public static final String FORMULA = "FORMULA";
	public static final String GEO_LOCATION = "GEOLOCATION";
	public static final String GLOBAL_PICK_LIST = "GLOBAL_PICK_LIST";
	public static final String IMAGE_FIELD = "IMAGE_FIELD";
	public static final String LOOKUP  = "LOOKUP";
	public static final String MULTI_CHECKBOX  = "MULTI_CHECK_BOX";
	public static final String MULTI_PICK_LIST = "MULTI_PICK_LIST";
	public static final String MULTI_OBJ_LOOKUP = "MULTI_OBJECT_LOOKUP";
	public static final String PHONE_FAX = "PHONE";
	public static final String PERCENTAGE = "PERCENT";
	public static final String PICK_LIST = "PICK_LIST";
	public static final String RADIO_BUTTONS = "RADIO_BUTTON";
	public static final String RICH_TEXT_AREA = "RICHTEXT_AREA";
	public static final String STRING = "STRING";
	public static final String TEXT_AREA = "TEXT_AREA";
	public static final String TEXT_FIELD = "TEXT_FIELD";
	public static final String URL = "URL";


	//data types
	public static final String NUMBER = "NUMBER";
	public static final String NUMBER_DEC = "DOUBLE";
	public static final String ROLLUP_SUMMARY = "ROLLUP_SUMMARY";
	public static final String DATE_TIME = "DATETIME";
	public static final String DATE = "DATE";
	public static final String TIME = "TIME";

	public static final String CONVERT = "convert";
	public static final String AS_ENTERED = "as_entered";

	
	/**
	 * These lists start empty and are filled by getStrings and getDateTimes on first use, so code
	 * should read them through those getters.
	 */
	public static List<String> strings = new LinkedList<String>();
	public static List<String> dateTimes = new LinkedList<String>();

	/**
	 * The checks run in order, and the first match wins: "PICK_LIST" gives STRING, "DATETIME"
	 * gives DATE, "number" gives INTEGER, and "TRUE" gives null. The list lookups match case
	 * exactly, but most of the later checks ignore case.
	 */
	public static QName getType(String t) {
		if (getStrings().contains(t)) {
			return WmISTypes.STRING;
		} else if (getDateTimes().contains(t)) {
			return WmISTypes.DATE;
		} else if (t != null && t.equalsIgnoreCase(NUMBER)) {
			return WmISTypes.INTEGER;
		} else if (t != null && (t.equalsIgnoreCase(NUMBER_DEC) || t.equals(CURRENCY) || t.equalsIgnoreCase(PERCENTAGE))) {
			return WmISTypes.DOUBLE;
		} else if (t != null && t.equalsIgnoreCase(CHECK_BOX)) {
			return WmISTypes.BOOLEAN;
		} else {
			return null;
		}
	}

	public static List<String> getStrings() {
		// The list is filled only while it is empty, so repeated calls return the same list
		// without adding duplicates.
		if (strings.size() == 0) {
			// pop the list
			strings.add(DEP_PICK_LIST);
			strings.add(EMAIL);
			strings.add(EXT_LOOKUP);
			strings.add(FILE_FIELD);
			strings.add(GEO_LOCATION);
			strings.add(GLOBAL_PICK_LIST);
			strings.add(IMAGE_FIELD);
			strings.add(LOOKUP);
			strings.add(MULTI_CHECKBOX);
			strings.add(MULTI_OBJ_LOOKUP);
			strings.add(PHONE_FAX);
			strings.add(PICK_LIST);
			strings.add(RADIO_BUTTONS);
			strings.add(RICH_TEXT_AREA);
			strings.add(STRING);
			strings.add(TEXT_AREA);
			strings.add(TEXT_FIELD);
			strings.add(URL);
		}
		return strings;
	}
	
	public static List<String> getDateTimes() {
		if (dateTimes.size() == 0) {
			dateTimes.add(TIME);
			dateTimes.add(DATE_TIME);
			dateTimes.add(DATE);
		}
		return dateTimes;
	}
}
