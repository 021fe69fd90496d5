package com.talrero.process.model;

import com.softwareag.process.common.model.INode;

/**
 * Represents an input or output node of a step. Input and output locations can
 * be moved relatively to the step location. This element keeps a reference to
 * the step it belongs to.
 * 
 */
public interface IInputOutput extends ILayout, INode {

    /**
     * Returns the {@link IStep} this input/output belongs to.
     * 
     * @return the {@link IStep} this input/output belongs to.
     */
    IStep getStep();

    /**
     * Sets the {@link IStep} this input/output belongs to.
     * 
     * @param step
     *            the {@link IStep} this input/output belongs to.
     */
    void setStep(IStep step);

    /**
     * Determines weather this element is an input or an output element.
     * 
     * @return <code>true</code> if this element is an input element,
     *         <code>false</code> otherwise.
     */
    boolean isInput();

    /**
     * Use this to set whether this element is an input or output.
     * 
     * @param  isInput 
     *            <code>true</code> if this element is an input, otherwise <code>false</code>.
     */
    void setInput(boolean isInput);
}
