package com.talrero.process.model;

/**
 * Naming for the generated input wrapper service.
 */
public interface IInputGeneratedWrapper {
    /**
     * Characters that are not valid in IS Service names.
     */
    public static final String ILLEGAL_CHARS = "- #&@^!%*:$./\\`;,~+=)(|}{][><\""; //$NON-NLS-1$

    /**
     * Returns the name of generated wrapper service.
     * 
     * @return name of generated wrapper service
     */
    String getInputWrapperServiceLocalPart();

    /**
     * Returns the namespace of generated wrapper service.
     * 
     * @return namespace of generated wrapper service
     */
    String getInputWrapperServiceNamespace();

    /**
     * Returns Wrapper service folder path and name
     * 
     * @return folder path and name of generated service wrapper
     */
    String getInputWrapperService();

}
