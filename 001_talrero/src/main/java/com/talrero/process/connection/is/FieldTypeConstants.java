package com.talrero.process.connection.is;

public class FieldTypeConstants 
{
	/**
	 * Offset added to a base type code to derive the related codes below, e.g. TYPE_CHAR 3 + 100
	 * gives TYPE_OBJECT 103.
	 */
	public static final int SHIFT						= 100;

	public static final short TYPE_UNKNOWN				= -1;
	public static final short TYPE_BOOLEAN				= 1;
	public static final short TYPE_BYTE					= 2;
	public static final short TYPE_CHAR					= 3;
	public static final short TYPE_DATE					= 9;
	public static final short TYPE_DOUBLE				= 4;
	/**
	 * Codes are not in numeric order, and TYPE_RECORD 102 and TYPE_STRING 101 sit in the same
	 * range as the SHIFT-derived codes, so no derived code may land on 101 or 102.
	 */
	public static final short TYPE_RECORD				= 102;
	public static final short TYPE_FLOAT				= 5;
	public static final short TYPE_INT					= 6;
	public static final short TYPE_LONG					= 7;
	public static final short TYPE_STRING				= 101;
	public static final short TYPE_SHORT				= 8;
	/**
	 * Cast needed because SHIFT is an int, so the sum is an int; the result is 103.
	 */
	public static final short TYPE_OBJECT				= (short) (TYPE_CHAR + SHIFT);
	/**
	 * 4 + 100 gives 104.
	 */
	public static final short TYPE_REFERENCE			= (short) (TYPE_DOUBLE + SHIFT);

	/**
	 * 204 and 304 share the low digits of TYPE_DOUBLE with TYPE_REFERENCE 104, so they cannot be
	 * told apart by the last digit alone.
	 */
	public static final short TYPE_TNDOC				= 204;
	public static final short TYPE_TNPROFILE			= 304;

	/**
	 * The Java type of Java-only fields is declared here.
	 */
	public static final String JAVATYPE_BOOLEAN = "java.lang.Boolean";
	public static final String JAVATYPE_BYTE = "java.lang.Byte";
	public static final String JAVATYPE_CHAR = "java.lang.Character";
	public static final String JAVATYPE_DATE = "java.util.Date";
	public static final String JAVATYPE_DOUBLE = "java.lang.Double";
	public static final String JAVATYPE_FLOAT = "java.lang.Float";
	public static final String JAVATYPE_INTEGER = "java.lang.Integer";
	public static final String JAVATYPE_LONG = "java.lang.Long";
	public static final String JAVATYPE_OBJECT = "java.lang.Object";
	public static final String JAVATYPE_SHORT = "java.lang.Short";
	public static final String JAVATYPE_STRING = "java.lang.String";

	/**
	 * The field type meta data for various field are declared here.
	 */
	public static final String MD_FIELDTYPE_STRING = "String";
	public static final String MD_FIELDTYPE_OBJECT = "Object";
	public static final String MD_FIELDTYPE_RECORD = "Document";
	public static final String MD_FIELDTYPE_RECORDREF = "DocumentRef";
	/** String type field. */
    public static final int FIELD_ISTYPE_STRING      = 1;
    /** Object type field. */
    public static final int FIELD_ISTYPE_OBJECT      = 3;
    /** Record type field. */
    public static final int FIELD_ISTYPE_RECORD      = 2;
    /** Record reference type field. */
    public static final int FIELD_ISTYPE_RECORDREF   = 4;
    /* constant indicating that java wrapper type is not set */
	public static final int FIELD_JAVAWRAPPERTYPE_UNKNOWN	=	0;
	/* constant indicating that java wrapper type is java.lang.Boolean */
	public static final int FIELD_JAVAWRAPPERTYPE_BOOLEAN	=	1;
	/* constant indicating that java wrapper type is java.lang.Byte */
	public static final int FIELD_JAVAWRAPPERTYPE_BYTE		=	2;
	/* constant indicating that java wrapper type is java.lang.Character */
	public static final int FIELD_JAVAWRAPPERTYPE_CHARACTER	=	3;
	/* constant indicating that java wrapper type is java.lang.Double */
	public static final int FIELD_JAVAWRAPPERTYPE_DOUBLE	=	4;
	/* constant indicating that java wrapper type is java.lang.Float */
	public static final int FIELD_JAVAWRAPPERTYPE_FLOAT		=	5;
	/* constant indicating that java wrapper type is java.lang.Integer */
	public static final int FIELD_JAVAWRAPPERTYPE_INTEGER	=	6;
	/* constant indicating that java wrapper type is java.lang.Long */
	public static final int FIELD_JAVAWRAPPERTYPE_LONG		=	7;
	/* constant indicating that java wrapper type is java.lang.Short */
	public static final int FIELD_JAVAWRAPPERTYPE_SHORT		=	8;
	/* constant indicating that java wrapper type is java.util.Date */
	public static final int FIELD_JAVAWRAPPERTYPE_DATE		=	9;
	/* constant indicating that java wrapper type is byte array */
	public static final int FIELD_JAVAWRAPPERTYPE_BYTEARRAY		=	10;
	/* constant indicating that java wrapper type is java.math.BigDecimal */
	public static final int FIELD_JAVAWRAPPERTYPE_BIGDECIMAL		=	11;
	/* constant indicating that java wrapper type is java.math.BigInteger */
	public static final int FIELD_JAVAWRAPPERTYPE_BIGINTEGER		=	12;
}
