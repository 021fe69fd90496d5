package com.talrero.process.model;

/**
 * Generated wrapper service naming for a step; the service name is split into namespace and local
 * part.
 */
public interface IGeneratedWrapper {

    /**
     * Characters that are not valid in IS Service names.
     */
    public static final String ILLEGAL_CHARS = "- #&@^!%*:$./\\`;,~+=)(|}{][><\""; //$NON-NLS-1$

    /**
     * Sets the name of generated wrapper service.
     * 
     * @param name
     *            the name of the generated wrapper service.
     */
    void setWrapperServiceLocalPart(String name);

    /**
     * Returns the name of generated wrapper service.
     * 
     * @return name of generated wrapper service
     */
    String getWrapperServiceLocalPart();

    /**
     * Returns the namespace of generated wrapper service.
     * 
     * @return namespace of generated wrapper service
     */
    String getWrapperServiceNamespace();

    /**
     * Returns Wrapper service folder path and name
     * 
     * @return folder path and name of generated service wrapper
     */
    String getWrapperService();

    /**
     * Returns Wrapper service folder path and name
     * 
     * @return folder path and name of generated service wrapper
     */
    String getGeneratedWrapperService();

    /**
     * Returns the name of generated wrapper service.
     * 
     * @return name of generated wrapper service
     */
    String getGeneratedWrapperServiceLocalPart();

}
