/*
 * Marker subtype of the process step model that declares no methods.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessTimeoutStepModel extends ILogicProcessStepModel {

	
}
