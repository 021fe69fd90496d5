/*
 * Marker type for an empty step; it adds nothing to the step model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicEmptyStepModel extends ILogicProcessStepModel {
}
