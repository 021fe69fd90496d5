package com.talrero.process.model;

public interface IMappingStep {

    /**
     * Sets the isLeft attribute.
     * @param isLeft true if node will be displayed on the left of the step, false
     * otherwise. ( Only applicable to auto-generated mapping steps. )
     */
    public abstract void setLeft(boolean isLeft);

    /**
     * Checks the isLeft attribute.
     * @return true if node will be displayed on the left of the step, false
     * otherwise. ( Only applicable to auto-generated mapping steps. )
     */
    public abstract boolean isLeft();

}
