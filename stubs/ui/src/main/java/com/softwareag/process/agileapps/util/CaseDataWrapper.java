// Stand-in for the vendor's com.softwareag.process.agileapps.util.CaseDataWrapper: the data of a
// case as read from the case management server.
package com.softwareag.process.agileapps.util;

public class CaseDataWrapper {

    private final String caseId;

    public CaseDataWrapper(String caseId) {
        this.caseId = caseId;
    }

    public String getCaseId() {
        return caseId;
    }
}
