/*
 * Marker type for a manual task step; it adds nothing to the task step model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicManualTaskProcessStepModel extends ILogicTaskProcessStepModel {
}
