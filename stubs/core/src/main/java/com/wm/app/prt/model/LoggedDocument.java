// Stand-in for the vendor's com.wm.app.prt.model.LoggedDocument: a logged document with its nested fields and the event type it is sent as.
package com.wm.app.prt.model;

import java.util.List;

public class LoggedDocument extends LoggedElement {

    private static final long serialVersionUID = 1L;

    private String docType;
    private List<LoggedElement> fields;
    private String eventTypeIdNamespace;
    private String eventTypeIdLocal;
    private String eventTypeIdPrefix;

    public LoggedDocument(String name, String alias, boolean global, String docType, List<LoggedElement> fields,
            String eventTypeIdNamespace, String eventTypeIdLocal, String eventTypeIdPrefix) {
        super(name, alias, global);
        this.docType = docType;
        this.fields = fields;
        this.eventTypeIdNamespace = eventTypeIdNamespace;
        this.eventTypeIdLocal = eventTypeIdLocal;
        this.eventTypeIdPrefix = eventTypeIdPrefix;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public List<LoggedElement> getFields() {
        return fields;
    }

    public void setFields(List<LoggedElement> fields) {
        this.fields = fields;
    }

    public void setEventTypeIdNamespace(String eventTypeIdNamespace) {
        this.eventTypeIdNamespace = eventTypeIdNamespace;
    }

    public void setEventTypeIdLocal(String eventTypeIdLocal) {
        this.eventTypeIdLocal = eventTypeIdLocal;
    }

    public void setEventTypeIdPrefix(String eventTypeIdPrefix) {
        this.eventTypeIdPrefix = eventTypeIdPrefix;
    }
}
