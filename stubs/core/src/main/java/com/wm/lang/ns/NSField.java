// Stand-in for the vendor's com.wm.lang.ns.NSField: one field of a record (document type or
// signature): name, field type (string, record, object, record reference), dimension (0 scalar,
// 1 list, 2 table) and, for objects, the Java wrapper type.
package com.wm.lang.ns;

public class NSField extends NSNode {

    private static final long serialVersionUID = 1L;

    public static final int FIELD_STRING = 1;
    public static final int FIELD_RECORD = 2;
    public static final int FIELD_OBJECT = 3;
    public static final int FIELD_RECORDREF = 4;

    public static final NSType TYPE = NSType.create("field");

    protected String name;
    protected int type;
    protected int dimensions;
    protected int javaWrapperType;
    protected String[] stringOptions;

    public NSField(Namespace namespace, String name, int type, int dimensions) {
        super(namespace, null);
        this.name = name;
        this.type = type;
        this.dimensions = dimensions;
    }

    public NSType getNodeTypeObj() {
        return TYPE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getDimensions() {
        return dimensions;
    }

    public int getJavaWrapperType() {
        return javaWrapperType;
    }

    public void setJavaWrapperType(int javaWrapperType) {
        this.javaWrapperType = javaWrapperType;
    }

    public String[] getStringOptions() {
        return stringOptions;
    }

    public String toString() {
        return name == null ? super.toString() : name;
    }
}
