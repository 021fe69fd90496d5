/*
 * Records the id of the step an input transition comes from; writeObject has no arguments or
 * result.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepInputTransitionModel {

    public String getSourceStepId();

    public void setSourceStepId(String preSourceStepId);
    
    public void writeObject();

}
