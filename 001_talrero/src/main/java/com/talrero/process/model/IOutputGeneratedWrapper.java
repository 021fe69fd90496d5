/*
 * Exposes the output wrapper service by local part, namespace and full name, and lists illegal
 * characters.
 */
package com.talrero.process.model;

public interface IOutputGeneratedWrapper {
    public static final String ILLEGAL_CHARS = "- #&@^!%*:$./\\`;,~+=)(|}{][><\"";//$NON-NLS-1$

    public String getOutputWrapperServiceLocalPart();
    public String getOutputWrapperServiceNamespace();
    public String getOutputWrapperService();
}
