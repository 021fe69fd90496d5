package com.talrero.process.editor;

/**
 * Identifies an operation by its WSDL URL and operation name.
 */
public class OperationDescriptor {

    String wsdlUrl;
    String operationName;

    
    /**
     * Both values are stored as given without checks, and with no equals or hashCode two
     * descriptors compare by identity only.
     */
    public OperationDescriptor(String wsdlUrl, String operationName ) {
        this.wsdlUrl = wsdlUrl;
        this.operationName = operationName;
        
    }
    
    /**
     * @return Returns the wsdlUrl.
     */
    public String getWsdlUrl() {
        return wsdlUrl;
    }

    /**
     * @return Returns the operationName.
     */
    public String getOperationName() {
        return operationName;
    }
}
