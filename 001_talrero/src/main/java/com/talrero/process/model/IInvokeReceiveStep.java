package com.talrero.process.model;

/**
 * Represents an {@code InvokeReceiveStep} in a process model.
 */
public interface IInvokeReceiveStep extends IReceiveStep, IInvokeStep {

}
