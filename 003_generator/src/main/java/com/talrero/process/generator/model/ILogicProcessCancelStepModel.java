/*
 * Marker type for a process cancel step; it adds nothing to the step model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessCancelStepModel extends ILogicProcessStepModel {
}
