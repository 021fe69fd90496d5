/*
 * Declares two operations, each given a process model and its generated-components model: one
 * builds a scalar data record and takes a regenerate flag, the other builds an event type; both
 * may throw IntegrationServerConnectionException.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;

/**
 * interface for each Process controlled
 * scalar date generator
 * 
 * 
 */
public interface IEDAAssetsGenerator {

	public void generateScalarDataNSRecord(
		ILogicProcessModel logicProcessModel,
		ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel,
		boolean isREgenerateMode) throws IntegrationServerConnectionException;

	public void generateEDAEventType(
		ILogicProcessModel logicProcessModel,
		ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
		throws IntegrationServerConnectionException;
}
