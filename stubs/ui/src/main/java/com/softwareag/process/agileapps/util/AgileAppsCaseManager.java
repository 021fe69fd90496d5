// Stand-in for the vendor's com.softwareag.process.agileapps.util.AgileAppsCaseManager: reads the
// data of a case from the case management server of a logical server and gives a task step the
// case's fields as inputs and outputs. No case management server is part of this installation, so
// a case reads without fields and nothing is added to the step.
package com.softwareag.process.agileapps.util;

public class AgileAppsCaseManager {

    /**
     * @param bpdFactory the model factory of the process the step belongs to
     * @param logicalServer the logical server whose case management server is asked
     */
    public AgileAppsCaseManager(Object bpdFactory, String logicalServer) {
    }

    /** The data of the case with the id. */
    public CaseDataWrapper getCaseData(String caseId) throws Exception {
        return new CaseDataWrapper(caseId);
    }

    /** Gives the step the case's fields as inputs and outputs; a case without fields adds none. */
    public void addInputsOutputs(Object invokeStep, CaseDataWrapper caseData, boolean autoAdd) {
    }
}
