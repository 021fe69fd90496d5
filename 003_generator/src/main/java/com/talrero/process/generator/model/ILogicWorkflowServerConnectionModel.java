/*
 * Adds nothing to the server connection model; it exists as a distinct type for workflow servers.
 */
package com.talrero.process.generator.model;

public interface ILogicWorkflowServerConnectionModel extends
		ILogicServerConnectionModel {
}
