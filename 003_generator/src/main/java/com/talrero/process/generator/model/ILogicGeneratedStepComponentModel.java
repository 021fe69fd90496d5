/*
 * Names one generated component and the logical server it is tied to; writeObject takes no
 * arguments and returns nothing.
 */
package com.talrero.process.generator.model;

public interface ILogicGeneratedStepComponentModel {
    public String getGeneratedComponentName();

    public void setGeneratedComponentName(String name);

    public String getAssociatedLogicalServer();

    public void setAssociatedLogicalServer(String associatedLogicalServer);
    
    public void writeObject();
}
