/*
 * Stateless conversions between type identifiers held as QNames in two fixed namespaces, an IS
 * type namespace and a TN namespace, and FieldTypeConstants codes, Java wrapper class names and
 * textual metadata. getISTypeShort and forISTypeShort translate between QNames and codes.
 * isISDocumentType treats almost any QName outside both fixed namespaces as a document type, and
 * getISTypeShort, isJavaType, isFolder and getTypeAsISRecordQualifiedName all build on that test.
 * getQNameFromMetadata and getWmISTypesByName turn type names or digit codes into QNames, and the
 * nested ISElementType enum pairs element type names with a simple type and a dimension.
 */
package com.talrero.process.connection.is;

import java.util.EnumSet;

import javax.xml.namespace.QName;

public class WmISTypes {
	/**
	 * Document namespace for out value in business service/connector. Value
	 * formart &lt;namespace&gt;:&lt;document name&gt;
	 */
	public static final String WM_IS_TYPE_NS = "http://talrero.com/bpm/ISType/2006";

	/**
	 * getISTypeShort returns TYPE_TNDOC and isFolder returns true for every QName in this
	 * namespace, not only the constants declared below.
	 */
	public static final String WM_TN_TYPE_NS = "http://talrero.com/bpm/TnDoc/2006";

	public static final QName BOOLEAN = new QName(WM_IS_TYPE_NS, "boolean");

	public static final QName BYTE = new QName(WM_IS_TYPE_NS, "byte");

	public static final QName CHAR = new QName(WM_IS_TYPE_NS, "char");

	public static final QName DATE = new QName(WM_IS_TYPE_NS, "date");

	public static final QName DOUBLE = new QName(WM_IS_TYPE_NS, "double");

	public static final QName RECORD = new QName(WM_IS_TYPE_NS, "record");

	public static final QName FLOAT = new QName(WM_IS_TYPE_NS, "float");

	public static final QName INTEGER = new QName(WM_IS_TYPE_NS, "integer");

	public static final QName LONG = new QName(WM_IS_TYPE_NS, "long");

	public static final QName STRING = new QName(WM_IS_TYPE_NS, "string");

	public static final QName SHORT = new QName(WM_IS_TYPE_NS, "short");

	public static final QName OBJECT = new QName(WM_IS_TYPE_NS, "object");

	public static final QName RECORD_REFERENCE = new QName(WM_IS_TYPE_NS,
			"recordReference");

	public static final QName TNDOC = new QName(WM_TN_TYPE_NS, "tnDoc");

	public static final QName TNPROFILE = new QName(WM_TN_TYPE_NS, "tnProfile");

	/**
	 * getISTypeShort falls through to TYPE_UNKNOWN for this name, while isFolder returns true for
	 * it.
	 */
	public static final QName UNKNOWN = new QName(WM_IS_TYPE_NS, "anyType");

	public static final QName TNPARTICIPANTS = new QName(WM_TN_TYPE_NS,
			"tnParticipants");

	public static final QName TNSENDER = new QName(WM_TN_TYPE_NS, "tnSender");

	public static final QName TNRECEIVER = new QName(WM_TN_TYPE_NS,
			"tnReceiver");

	public static final QName TNROLES = new QName(WM_TN_TYPE_NS, "tnRoles");

	public static final String UNKNOWN_STRING = "UNKNOWN";

	/**
	 * @param typeRef
	 * @return typeRef short value
	 */
	public static short getISTypeShort(QName typeRef) {
		if (typeRef == null) {
			return FieldTypeConstants.TYPE_UNKNOWN;
		}
		
		if (typeRef.equals(STRING)) {
			return FieldTypeConstants.TYPE_STRING;
		}
		// Order matters: a QName outside both fixed namespaces, e.g. QName("urn:x", "Order"),
		// returns TYPE_REFERENCE here before any scalar check is reached.
		if (typeRef.equals(RECORD_REFERENCE) || isISDocumentType(typeRef)) {
			return FieldTypeConstants.TYPE_REFERENCE;
		}
		if (typeRef.equals(RECORD)) {
			return FieldTypeConstants.TYPE_RECORD;
		}
		if (typeRef.equals(INTEGER)) {
			return FieldTypeConstants.TYPE_INT;
		}
		if (typeRef.equals(BOOLEAN)) {
			return FieldTypeConstants.TYPE_BOOLEAN;
		}
		if (typeRef.equals(LONG)) {
			return FieldTypeConstants.TYPE_LONG;
		}
		if (typeRef.equals(SHORT)) {
			return FieldTypeConstants.TYPE_SHORT;
		}
		if (typeRef.equals(DATE)) {
			return FieldTypeConstants.TYPE_DATE;
		}
		if (typeRef.equals(FLOAT)) {
			return FieldTypeConstants.TYPE_FLOAT;
		}
		if (typeRef.equals(DOUBLE)) {
			return FieldTypeConstants.TYPE_DOUBLE;
		}
		
		// Only QNames unmatched above reach this test, and every TN-namespace name stops here,
		// TNPROFILE included.
		if (typeRef.getNamespaceURI() != null
				&& typeRef.getNamespaceURI().equals(WM_TN_TYPE_NS)) {
			return FieldTypeConstants.TYPE_TNDOC;
		}
		
		if (typeRef.equals(BYTE)) {
			return FieldTypeConstants.TYPE_BYTE;
		}
		
		if (typeRef.equals(CHAR)) {
			return FieldTypeConstants.TYPE_CHAR;
		}
		
		if (typeRef.equals(OBJECT)) {
			return FieldTypeConstants.TYPE_OBJECT;
		}
		// UNKNOWN, the "Unconfigured" QName and the empty QName all end here.
		return FieldTypeConstants.TYPE_UNKNOWN;
	}

	/**
	 * Codes are tested in order and the first match wins; a code matching none of them returns
	 * OBJECT.
	 */
	public static QName forISTypeShort(short w3cType) {
		if (w3cType == FieldTypeConstants.TYPE_BOOLEAN)
			return BOOLEAN;
		if (w3cType == FieldTypeConstants.TYPE_BYTE)
			return BYTE;
		if (w3cType == FieldTypeConstants.TYPE_CHAR)
			return CHAR;
		if (w3cType == FieldTypeConstants.TYPE_DATE)
			return DATE;
		if (w3cType == FieldTypeConstants.TYPE_DOUBLE)
			return DOUBLE;
		if (w3cType == FieldTypeConstants.TYPE_FLOAT)
			return FLOAT;
		if (w3cType == FieldTypeConstants.TYPE_INT)
			return INTEGER;
		if (w3cType == FieldTypeConstants.TYPE_LONG)
			return LONG;
		if (w3cType == FieldTypeConstants.TYPE_SHORT)
			return SHORT;
		if (w3cType == FieldTypeConstants.TYPE_OBJECT)
			return OBJECT;
		if (w3cType == FieldTypeConstants.TYPE_RECORD)
			return RECORD;
		if (w3cType == FieldTypeConstants.TYPE_REFERENCE)
			return RECORD_REFERENCE;
		if (w3cType == FieldTypeConstants.TYPE_TNDOC)
			return TNDOC;
		if (w3cType == FieldTypeConstants.TYPE_TNPROFILE)
			return TNPROFILE;
		if (w3cType == FieldTypeConstants.TYPE_STRING)
			return STRING;
		
		return OBJECT;
	}

	public static boolean isISDocumentType(QName type) {
		if (type == null) {
			return false;
		}
		
		// QName equality compares namespace URI and local part, so these two sentinel names (no
		// namespace) are rejected before the namespace test would accept them.
		if (type.equals(new QName("Unconfigured"))) {
			return false;
		}
		
		if (type.equals(new QName("", ""))) {
			return false;
		}
		
		// RECORD_REFERENCE sits in the IS namespace, so it must be checked before the namespace
		// test below rejects it.
		if (type.equals(RECORD_REFERENCE)) {
			return true;
		}
		// Any other namespace, including none, e.g. QName("Order"), counts as a document type.
		if (type.getNamespaceURI().equals(WM_IS_TYPE_NS)
				|| type.getNamespaceURI().equals(WM_TN_TYPE_NS)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * type must not be null. Returns true for the scalar IS types and OBJECT, and for TN-namespace
	 * names other than TNDOC and TNPROFILE.
	 */
	public static boolean isJavaType(QName type) {
		if (type.equals(STRING)) {
			return false;
		}
		if (type.equals(RECORD)) {
			return false;
		}
		if (type.equals(RECORD_REFERENCE)) {
			return false;
		}
		if (isISDocumentType(type)) {
			return false;
		}
		if (type.equals(TNDOC)) {
			return false;
		}
		if (type.equals(TNPROFILE)) {
			return false;
		}
		if (type.equals(UNKNOWN)) {
			return false;
		}
		
		return true;
	}

	/**
	 * True for RECORD, RECORD_REFERENCE, document types, any TN-namespace name and UNKNOWN; null
	 * gives false.
	 */
	public static boolean isFolder(QName type) {
		boolean ret = false;
		if (type != null) {
			if (type.equals(RECORD)) {
				ret = true;
			} else if (type.equals(RECORD_REFERENCE)) {
				ret = true;
			} else if (isISDocumentType(type)) {
				ret = true;
			} else if (type.getNamespaceURI().equals(WM_TN_TYPE_NS)) {
				ret = true;
			} else if (type.equals(UNKNOWN)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Names match case-insensitively or as a digit string, e.g. "Document" or "2" both give
	 * RECORD. A null name, dim above 1, or an unrecognised name give OBJECT; dim 0 and 1 are
	 * handled alike.
	 */
	public static QName getQNameFromMetadata(String reqDataTypeReprName,
			String docrefJavaClass, int dim) {
		if (reqDataTypeReprName == null) {
			return OBJECT;
		}
		
		// TODO: handle error condition so that arrays are not included and
		// Object/Object scenario
		if (dim > 1) {
			return OBJECT;
		}

		if (reqDataTypeReprName.equalsIgnoreCase("String")
				|| reqDataTypeReprName.equals(Integer.toString(1))) {
			return STRING;
		}
		
		if (reqDataTypeReprName.equalsIgnoreCase("Document")
				|| reqDataTypeReprName
						.equals(Integer.toString(2))) {
			return RECORD;
		}
		
		if (reqDataTypeReprName.equalsIgnoreCase("DocumentRef")
				|| reqDataTypeReprName.equals(Integer
				.toString(4))) {
			return RECORD_REFERENCE;
		}

		if (reqDataTypeReprName.equalsIgnoreCase("Object") || 
				reqDataTypeReprName.equals(Integer.toString(3))) {
			// Within Object the Java class decides: ("Object", "java.lang.Integer", 0) and ("3",
			// "6", 1) both give INTEGER, while a null class, "UNKNOWN" or "0" give OBJECT.
			if (docrefJavaClass == null) {
				return OBJECT;
			} else if (docrefJavaClass.equalsIgnoreCase("UNKNOWN")
					|| docrefJavaClass.equals(Integer
							.toString(0))) {
				return OBJECT;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Boolean")
					|| docrefJavaClass.equals(Integer
							.toString(1))) {
				return BOOLEAN;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Byte")
					|| docrefJavaClass.equals(Integer
							.toString(2))) {
				return BYTE;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Character")
					|| docrefJavaClass.equals(Integer
							.toString(3))) {
				return CHAR;
			} else if (docrefJavaClass.equalsIgnoreCase("java.util.Date")
					|| docrefJavaClass.equals(Integer
							.toString(9))) {
				return DATE;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Double")
					|| docrefJavaClass.equals(Integer
							.toString(4))) {
				return DOUBLE;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Float")
					|| docrefJavaClass.equals(Integer
							.toString(5))) {
				return FLOAT;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Integer")
					|| docrefJavaClass.equals(Integer
							.toString(6))) {
				return INTEGER;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Long")
					|| docrefJavaClass.equals(Integer
							.toString(7))) {
				return LONG;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Object")) {
				return OBJECT;
			} else if (docrefJavaClass.equalsIgnoreCase("java.lang.Short")
					|| docrefJavaClass.equals(Integer
							.toString(8))) {
				return SHORT;
			} else {
				// A class name not listed, e.g. "java.math.BigDecimal", yields STRING, unlike the
				// outer fallback, which yields OBJECT.
				return STRING;
			}
		}
		
		return OBJECT;
	}

	/**
	 * Maps scalar IS types to wrapper class names and OBJECT to java.lang.Object; everything else,
	 * including STRING, RECORD and document types, gives java.lang.String. isType must not be
	 * null.
	 */
	public static String getJavaTypeName(QName isType) {
		if (isType.equals(BOOLEAN)) {
			return "java.lang.Boolean";
		}
		if (isType.equals(BYTE)) {
			return "java.lang.Byte";
		}
		
		if (isType.equals(CHAR)) {
			return "java.lang.Character";
		}
		
		if (isType.equals(DATE)) {
			return "java.util.Date";
		}
		
		if (isType.equals(DOUBLE)) {
			return "java.lang.Double";
		}
		
		if (isType.equals(FLOAT)) {
			return "java.lang.Float";
		}
		
		if (isType.equals(INTEGER)) {
			return "java.lang.Integer";
		}
		
		if (isType.equals(LONG)) {
			return "java.lang.Long";
		}
		
		if (isType.equals(SHORT)) {
			return "java.lang.Short";
		}
		
		if (isType.equals(OBJECT)) {
			return "java.lang.Object";
		}
		
		return "java.lang.String";
	}

	/**
	 * QName("urn:x", "Order") gives "urn:x:Order"; non-document types give null.
	 * getWmISTypesByName splits such a string back at its last colon.
	 */
	public static String getTypeAsISRecordQualifiedName(QName isType) {
		if (isISDocumentType(isType)) {
			return isType.getNamespaceURI() + ":" + isType.getLocalPart();
		}
		
		return null;
	}

	/**
	 * Each constant holds an element type name, a simple type name and a dimension: 0 for single
	 * values, 1 for lists, and 2 for STRINGTABLE.
	 */
	public enum ISElementType {

		STRING("String", "String", 0), 
		STRINGLIST("StringList", "String", 1), 
		STRINGTABLE("StringTable", "String", 2), 
		DOCUMENT("Document", "Document", 0),
		DOCUMENTLIST("DocumentList", "Document", 1), 
		DOCUMENTREFERENCE("DocumentReference", "DocumentRef", 0), 
		DOCUMENTREFERENCELIST("DocumentReferenceList", "DocumentRef", 1), 
		OBJECT("Object", "Object", 0),
		OBJECTLIST("ObjectList", "Object", 1);

		private String type = null;
		
		private String sType = null;
		private int dim = 0;

		private ISElementType(String element, String stype, int dimension) {
			this.type = element;
			this.sType = stype;
			this.dim = dimension;
		}

		public int getDimension() {
			return dim;
		}

		public String getElementType() {
			return type;
		}

		public String getSimpleType() {
			return sType;
		}

		/**
		 * Only DOCUMENTREFERENCE returns true here; DOCUMENTREFERENCELIST returns false.
		 */
		public boolean isDocRef() {
			if (this.equals(DOCUMENTREFERENCE)) {
				return true;
			}
			
			return false;
		}

		public boolean isJavaObj() {
			if (this.equals(OBJECT) || this.equals(OBJECTLIST)) {
				return true;
			}
			
			return false;
		}

		/**
		 * Linear, case-sensitive match on the element type name, e.g. "StringList" gives
		 * STRINGLIST; a null or unmatched name returns OBJECT.
		 */
		public static ISElementType getISElementType(String elementType) {
			for (ISElementType iType : EnumSet.allOf(ISElementType.class)) {
				if (iType.getElementType().equals(elementType)) {
					return iType;
				}
			}
			
			return OBJECT;
		}
	}

	public static QName getWmISTypesByName(String type, String documentNS) {
		// Cases match exact uppercase names; a null type throws NullPointerException. "DOCREF" and
		// every unlisted name take the documentNS path.
		switch (type) {
		
		case "BOOLEAN":
			return BOOLEAN;
			
		case "BYTE":
			return BYTE;
			
		case "CHAR":
			return CHAR;
			
		case "DATE":
			return DATE;
			
		case "DOUBLE":
			return DOUBLE;
			
		case "FLOAT":
			return FLOAT;
			
		case "INTEGER":
			return INTEGER;
			
		case "LONG":
			return LONG;
			
		case "SHORT":
			return SHORT;
			
		case "OBJECT":
			return OBJECT;
			
		case "STRING":
			return STRING;
			
		case "DOCUMENT":
			return RECORD;
			
		case "DOCREF":
		default:
			if (documentNS != null) {
				// The lookahead splits only at the last colon: "urn:a:b:Order" gives ["urn:a:b",
				// "Order"], and ":Order" gives the empty namespace with local part "Order".
				String[] doc = documentNS.split(":(?=[^:]*$)");
				if (doc.length == 2) {
					return new QName(doc[0], doc[1]);
				}
				
				// A name without a namespace part gets the fixed namespace "ProcessNamespace", with
				// the name (less any trailing colon) as the local name.
				return new QName("ProcessNamespace", doc[0]);
			}
		}
		
		// Reached only when documentNS is null on the DOCREF or default path.
		return null;
	}

}
