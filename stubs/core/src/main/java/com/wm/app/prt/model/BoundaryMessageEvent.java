// Stand-in for the vendor's com.wm.app.prt.model.BoundaryMessageEvent: a boundary event fired by a message document matching a filter.
package com.wm.app.prt.model;

public class BoundaryMessageEvent extends BoundaryEvent {

    private static final long serialVersionUID = 1L;

    private String docName;
    private String docType;
    private String filter;

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
