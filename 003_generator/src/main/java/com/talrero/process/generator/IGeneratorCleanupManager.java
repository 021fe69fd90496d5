package com.talrero.process.generator;

/**
 * Cleans up objects generated during 
 * previous code generation completed
 * by  Process Editor
 * 
 */
public interface IGeneratorCleanupManager {

	/**
	 * cleans up previously generated assets  
	 */
	public void cleanup();
	
	/**
	 * cleans up the objects generated for a Process for testing purposes
	 */
	public void forceCleanupForTest(String logicalServer);	
}
