/*
 * Marker type for an IS process step; it adds nothing to the step model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicISProcessStepModel extends ILogicProcessStepModel {
}
