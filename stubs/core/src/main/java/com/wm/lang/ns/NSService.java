// Stand-in for the vendor's com.wm.lang.ns.NSService: a service node with its service type and
// signature (input/output records).
package com.wm.lang.ns;

public class NSService extends NSNode {

    private static final long serialVersionUID = 1L;

    public static final NSType TYPE = NSType.create("service");

    protected NSServiceType serviceType;
    protected NSSignature signature;
    protected int serviceSigtype;
    protected String originURI;
    protected NSName specification;

    public NSService() {
    }

    public NSService(Namespace namespace, NSName name, NSServiceType type) {
        super(namespace, name);
        this.serviceType = type;
    }

    public NSType getNodeTypeObj() {
        return TYPE;
    }

    public NSServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(NSServiceType type) {
        this.serviceType = type;
    }

    public NSSignature getSignature() {
        return signature;
    }

    public NSSignature getSig() {
        return signature;
    }

    public void setSignature(NSSignature signature) {
        this.signature = signature;
    }

    public void setServiceSigtype(int sigtype) {
        this.serviceSigtype = sigtype;
    }

    /** The specification whose signature the service uses when it has none of its own, or null. */
    public NSName getSpecification() {
        return specification;
    }

    public String getOriginURI() {
        return originURI;
    }
}
