/*
 * Keeps generation messages per node id; a node's messages are added or fetched by that id.
 */
package com.talrero.process.generator.model;

public interface IGenerationMessagesHolder {

	public IGenerationMessages getGenerationMessages(String nodeId);
	
	public void addGenerationMessages(String nodeId);
	
}
