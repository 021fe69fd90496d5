/*
 * Pairs a logical server with the qualified name of the fragment generated for it.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessGeneratedPRTFragmentModel {

    public String getLogicServer();

    public void setLogicServer(String logicServer);

    public String getFragmentQualifiedName();

    public void setFragmentQualifiedName(String fragmentQualifiedName);

}
