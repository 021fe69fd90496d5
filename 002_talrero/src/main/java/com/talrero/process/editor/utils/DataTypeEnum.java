/*
 * Maps WmISTypes QNames to editor data types, each with a display name, icon keys for the plugin's
 * image registry and an isJavaType flag. forWmISType resolves a QName by comparing it with each
 * constant's type and falls back to STRING. iconForWmISType builds on that lookup and adds special
 * icons for records, document types and the TN types. forProcessAuditDataType sorts the result
 * into the String, Number, Date or Binary field types of the process audit database.
 */
package com.talrero.process.editor.utils;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditorPlugin;

import javax.xml.namespace.QName;

import org.eclipse.swt.graphics.Image;

public enum DataTypeEnum {
    /**
     * Arguments are the display name, the matching WmISTypes QName, the icon key, the list icon
     * key and isJavaType; only UNKNOWN passes false, and forWmISType never returns UNKNOWN.
     */
    BOOLEAN("Boolean", WmISTypes.BOOLEAN, "16.field.boolean.gif", "16.field.boolean.list.gif", true), 
    BYTE("Byte", WmISTypes.BYTE, "16.field.byte.gif", "16.field.byte.list.gif", true),
    CHAR("Char", WmISTypes.CHAR, "16.field.char.gif", "16.field.char.list.gif", true),
    DATE("Date", WmISTypes.DATE, "16.field.dateTime.gif", "16.field.dateTime.list.gif", true),
    DOUBLE("Double", WmISTypes.DOUBLE, "16.field.double.gif", "16.field.double.list.gif", true),
    FLOAT("Float", WmISTypes.FLOAT, "16.field.float.gif", "16.field.float.list.gif", true),
    INTEGER("Integer", WmISTypes.INTEGER, "16.field.integer.gif", "16.field.integer.list.gif", true),
    LONG("Long", WmISTypes.LONG, "16.field.long.gif", "16.field.long.list.gif", true),    
    SHORT("Short", WmISTypes.SHORT, "16.field.short.gif", "16.field.short.list.gif", true),
    OBJECT("Object", WmISTypes.OBJECT, "16.field.object.gif", "16.field.object.list.gif", true),
    REFERENCE("Document Reference", WmISTypes.RECORD_REFERENCE, "16.field.recordRef.gif", "16.field.recordRef.list.gif", true),
    STRING("String", WmISTypes.STRING, "field_string.gif", "16.field.string.list.gif", true),
    UNKNOWN("Unknown", WmISTypes.UNKNOWN, "obj_unknown.gif", "16.field.unknown.list.gif", false);

    private final String displayName;
    private final QName qName;
    private final String iconPath;
    private final String listIconPath;
    private final boolean isJavaType;

    DataTypeEnum(String displayName, QName qName, String iconPath, String listIconPath, boolean isJavaType) {
        this.displayName = displayName;
        this.qName = qName;
        this.iconPath = iconPath;
        this.listIconPath = listIconPath;
        this.isJavaType = isJavaType;
    }

    /**
     * Returning the display name makes labels and combos show text such as "Document Reference"
     * rather than the constant name.
     */
    @Override
    public String toString() {
        return displayName;
    }

    public boolean isJavaType() {
        return isJavaType;
    }

    public QName getQName() {
        return qName;
    }

    /**
     * The paths are keys that ProcessEditorPlugin.getImage resolves, so icons come from the
     * plugin's shared images.
     */
    protected String getIconPath() {
        return iconPath;
    }

    protected String getListIconPath() {
        return listIconPath;
    }

    public Image getIcon() {
        return ProcessEditorPlugin.getDefault().getImage(getIconPath());
    }

    public Image getListIcon() {
        return ProcessEditorPlugin.getDefault().getImage(getListIconPath());
    }

    /**
     * Scalar form: the same as passing isList false.
     */
    public static Image iconForWmISType(QName qName) {
        return iconForWmISType(qName, false);
    }

    /**
     * A null QName gives a null image, not a fallback icon. For lists only RECORD has its own
     * icon, and every other type takes the list icon of forWmISType. For scalars the document-type
     * check comes first, so document types show the reference icon before the TN and record checks
     * run.
     */
    public static Image iconForWmISType(QName qName, boolean isList) {
        if (qName == null) {
            return null;
        }

        if (isList) {
            if (qName.equals(WmISTypes.RECORD)) {
                return ProcessEditorPlugin.getDefault().getImage("16.field.record.list.gif");
            }

            return forWmISType(qName).getListIcon();
        }

        if (WmISTypes.isISDocumentType(qName)) {
            return REFERENCE.getIcon();
        }

        if (qName.equals(WmISTypes.TNPROFILE)) {
            return STRING.getIcon();
        }

        if (qName.equals(WmISTypes.TNPARTICIPANTS) || qName.equals(WmISTypes.TNROLES)) {
            return ProcessEditorPlugin.getDefault().getImage("16.folder.open.png");
        }

        // QName.getNamespaceURI returns an empty string rather than null, so this check is always
        // reachable, and any type in that namespace gets the record icon.
        if (qName.equals(WmISTypes.RECORD) || qName.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
            return ProcessEditorPlugin.getDefault().getImage("16.field.record.gif");
        }

        return forWmISType(qName).getIcon();
    }

    /**
     * Types are matched by their "{namespace}localPart" string form, so prefixes play no part. A
     * null or unmatched QName yields STRING, so callers always get a usable constant.
     */
    public static DataTypeEnum forWmISType(QName qName) {
        if (qName == null) {
            return STRING;
        }
        
        if (qName.toString().equals(WmISTypes.BOOLEAN.toString())) {
            return BOOLEAN;
        }
        if(qName.toString().equals(WmISTypes.BYTE.toString())) {
            return BYTE;
        }
        if (qName.toString().equals(WmISTypes.CHAR.toString())) {
            return CHAR;
        }
        if (qName.toString().equals(WmISTypes.DATE.toString())) {
            return DATE;
        }        
        if (qName.toString().equals(WmISTypes.DOUBLE.toString())) {
            return DOUBLE;
        }        
        if (qName.toString().equals(WmISTypes.FLOAT.toString())) {
            return FLOAT;
        }
        if (qName.toString().equals(WmISTypes.INTEGER.toString())) {
            return INTEGER;
        }        
        if (qName.toString().equals(WmISTypes.LONG.toString())) {
            return LONG;
        }        
        if (qName.toString().equals(WmISTypes.SHORT.toString())) {
            return SHORT;
        }
        if (qName.toString().equals(WmISTypes.OBJECT.toString())) {
            return OBJECT;
        }
        if (qName.toString().equals(WmISTypes.STRING.toString())) {
            return STRING;
        }
        // Document types that match none of the scalar QNames above also resolve to REFERENCE.
        if (qName.toString().equals(WmISTypes.RECORD_REFERENCE.toString()) || 
                WmISTypes.isISDocumentType(qName)) {
            return REFERENCE;
        }
        
        return STRING;
        
    }
    
    /** 
     * Maps WmISTypes to datatypes required by ProcessAuditDB.
     */
    public static String forProcessAuditDataType(QName qName) {
        // "String" is the result for a null QName and the starting value before the switch.
        String fieldType="String";
        
        if (qName == null) {
            return fieldType;
        }
        DataTypeEnum dataTypeEnum = DataTypeEnum.forWmISType(qName);
        // For example, LONG maps to "Number", BOOLEAN and CHAR to "String", and OBJECT, BYTE and
        // REFERENCE fall to "Binary". An unrecognised QName has already become STRING and so
        // yields "String".
        switch (dataTypeEnum) {
            case BOOLEAN:
            case CHAR: 
            case STRING: {
                fieldType="String";
                break;
            }
            
            case INTEGER:
            case LONG: 
            case SHORT:
            case FLOAT:
            case DOUBLE: {
                fieldType="Number";
                break;
            }
            case DATE: {
                fieldType="Date";
                break;
            }            
            default: {
                fieldType="Binary";
                break;
            }
        }
        
        return fieldType;
    }

}
