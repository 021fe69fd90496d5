/*
 * Marker type for a process error step; it adds nothing to the step model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessErrorStepModel extends ILogicProcessStepModel {
}
