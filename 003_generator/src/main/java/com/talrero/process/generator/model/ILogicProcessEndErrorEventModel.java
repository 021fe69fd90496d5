/*
 * Marker type for a process end error event; it adds nothing to the step model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessEndErrorEventModel extends ILogicProcessStepModel {

}
