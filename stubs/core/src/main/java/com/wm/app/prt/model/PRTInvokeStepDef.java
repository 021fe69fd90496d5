// Stand-in for the vendor's com.wm.app.prt.model.PRTInvokeStepDef: a step that invokes a web service operation through a partner link,
// bound statically (address), dynamically (pipeline variable and query) or through a deployment WSDL.
package com.wm.app.prt.model;

public class PRTInvokeStepDef extends PRTStepDef {

    private static final long serialVersionUID = 1L;

    public String operationName;
    public String partnerLinkName;
    public String inputMessage;
    public String outputMessage;
    public String inputMessageRecord;
    public String outputMessageRecord;
    public int bindingType;
    public String varName;
    public String query;
    public int varType;
    public boolean isGlobalVariable;
    public String address;
    public String WSDLURI;
    public int URIType;
    public String WSDLFile;
}
