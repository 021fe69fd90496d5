/*
 * Marker subtype of the step document model that declares no methods.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepSubscribedDocumentModel extends
		ILogicProcessStepDocumentModel {

}
