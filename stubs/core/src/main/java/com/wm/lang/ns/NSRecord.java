// Stand-in for the vendor's com.wm.lang.ns.NSRecord: a record, used both as a document type (a
// namespace node with a name) and as a document field inside another record or a signature. It
// holds an ordered list of fields.
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

public class NSRecord extends NSField {

    private static final long serialVersionUID = 1L;

    public static final NSType TYPE = NSType.create("record");

    protected final List<NSField> fields = new ArrayList<NSField>();
    protected boolean publishable;
    protected EventDescription eventDescription;

    public NSRecord(Namespace namespace) {
        this(namespace, null, 0);
    }

    public NSRecord(Namespace namespace, String name, int dimensions) {
        super(namespace, name, FIELD_RECORD, dimensions);
    }

    public NSType getNodeTypeObj() {
        return TYPE;
    }

    /** Adds a new field of the given type; a record type gives an (empty) nested record. */
    public NSField addField(String name, int type, int dimensions) {
        NSField f = type == FIELD_RECORD ? new NSRecord(namespace, name, dimensions)
                : new NSField(namespace, name, type, dimensions);
        fields.add(f);
        return f;
    }

    public NSField addField(NSField field) {
        fields.add(field);
        return field;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public NSField getField(int index) {
        return fields.get(index);
    }

    /** The field with this name, type and dimension, or null. */
    public NSField getField(String name, int type, int dimensions) {
        for (NSField f : fields) {
            if (f.getName() != null && f.getName().equals(name) && f.getType() == type
                    && f.getDimensions() == dimensions) {
                return f;
            }
        }
        return null;
    }

    public NSField getFieldByName(String name) {
        for (NSField f : fields) {
            if (f.getName() != null && f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public NSField[] getFields() {
        return fields.toArray(new NSField[fields.size()]);
    }

    public NSField[] getFieldNodes() {
        return getFields();
    }

    public boolean isPublishable() {
        return publishable;
    }

    public EventDescription getEventDescription() {
        return eventDescription;
    }
}
