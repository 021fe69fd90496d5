/*
 * Exposes the queue task wrapper service by local part, namespace and full name, and lists illegal
 * characters.
 */
package com.talrero.process.model;

public interface IQueueTaskGeneratedWrapper {
    public static final String ILLEGAL_CHARS = "- #&@^!%*:$./\\`;,~+=)(|}{][><\"";//$NON-NLS-1$

    public String getQueueTaskWrapperServiceLocalPart();
    public String getQueueTaskWrapperServiceNamespace();
    public String getQueueTaskWrapperService();

}
