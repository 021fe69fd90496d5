/*
 * Adds no members; the web service receive and reply step models extend it as a shared type.
 */
package com.talrero.process.generator.model;

public interface ILogicWebServiceProcessStepModel extends
		ILogicProcessStepModel {
}
