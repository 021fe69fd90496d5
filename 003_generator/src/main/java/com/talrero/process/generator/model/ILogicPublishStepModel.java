/*
 * Marker subtype of ILogicISProcessStepModel that declares no methods of its own.
 */
package com.talrero.process.generator.model;

public interface ILogicPublishStepModel extends ILogicISProcessStepModel {

}
